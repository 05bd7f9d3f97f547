// Stand-in for the IDE's CharSequenceReader: a reader over a char sequence.
package com.intellij.util.text;

import java.io.StringReader;

public class CharSequenceReader extends StringReader {

    public CharSequenceReader(CharSequence text) {
        super(text.toString());
    }
}
