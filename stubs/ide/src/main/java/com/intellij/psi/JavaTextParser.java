// Stand-in for the IDE's Java parser: a small tokenizer that finds package, classes, methods and statements.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a file's tree from its text: every token becomes a leaf; for Java, package and import
 * lines, classes, fields, methods, code blocks and statements become composites around their
 * tokens. Only as deep as the callers read; it never fails on odd text, it just builds less.
 */
final class JavaTextParser {
    /**
     * Every keyword leaf gets the single type KEYWORD here, while IntelliJ's Java lexer gives each
     * keyword a type of its own, such as CLASS_KEYWORD or PUBLIC_KEYWORD.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
            "volatile", "while", "true", "false", "null"));
    private static final Set<String> MODIFIERS = new HashSet<>(Arrays.asList(
            "public", "protected", "private", "static", "final", "abstract", "native", "synchronized",
            "transient", "volatile", "strictfp", "default", "sealed", "non-sealed"));

    private record Token(String type, int start, int end, String text) {
    }

    /**
     * A composite over the significant tokens [from, to).
     */
    private static final class Node {
        final String kind;
        final int from;
        int to;
        final List<Node> kids = new ArrayList<>();
        String name;
        String keyword;
        String returnType;
        Set<String> modifiers = new LinkedHashSet<>();
        List<String> parameterTypes = new ArrayList<>();

        Node(String kind, int from, int to) {
            this.kind = kind;
            this.from = from;
            this.to = to;
        }
    }

    private final PsiFile psiFile;
    private final List<Token> all;
    private final List<Token> sig = new ArrayList<>();
    private final int n;
    private int cursor;

    JavaTextParser(PsiFile psiFile) {
        this.psiFile = psiFile;
        this.all = tokenize(psiFile.getText());
        for (Token token : all) {
            if (!token.type.equals("WHITE_SPACE") && !token.type.endsWith("COMMENT")) {
                sig.add(token);
            }
        }
        this.n = sig.size();
    }

    void buildLeavesOnly() {
        cursor = 0;
        fill(psiFile, List.of(), psiFile.getText().length());
    }

    void buildJava() {
        List<Node> top = new ArrayList<>();
        int i = 0;
        while (i < n) {
            String t = tx(i);
            if (t.equals("package") || t.equals("import")) {
                int j = i + 1;
                while (j < n && !tx(j).equals(";")) {
                    j++;
                }
                int end = Math.min(j + 1, n);
                // Each import stays a direct child of the file here, whereas IntelliJ wraps all
                // imports in one IMPORT_LIST element and gives static imports the type
                // IMPORT_STATIC_STATEMENT.
                top.add(new Node(t.equals("package") ? "PACKAGE_STATEMENT" : "IMPORT_STATEMENT", i, end));
                if (t.equals("package")) {
                    StringBuilder name = new StringBuilder();
                    for (int k = i + 1; k < j; k++) {
                        name.append(tx(k));
                    }
                    ((PsiJavaFile) psiFile).packageName = name.toString();
                }
                i = end;
            } else if (isTypeDeclStart(i)) {
                Node c = parseTypeDecl(i);
                top.add(c);
                i = c.to;
            } else {
                i++;
            }
        }
        cursor = 0;
        fill(psiFile, top, psiFile.getText().length());
    }

    // ---- building the element tree from the nodes ----

    private void fill(PsiElement element, List<Node> kids, int endOffset) {
        int k = 0;
        while (cursor < all.size() && all.get(cursor).start < endOffset) {
            Token token = all.get(cursor);
            if (k < kids.size() && token.start == sig.get(kids.get(k).from).start) {
                Node kid = kids.get(k++);
                PsiElement child = create(kid);
                child.startOffset = sig.get(kid.from).start;
                child.endOffset = sig.get(kid.to - 1).end;
                add(element, child);
                fill(child, kid.kids, child.endOffset);
            } else {
                PsiElement leaf = new PsiElement(token.type);
                leaf.startOffset = token.start;
                leaf.endOffset = token.end;
                add(element, leaf);
                cursor++;
            }
        }
    }

    private void add(PsiElement parent, PsiElement child) {
        child.parent = parent;
        child.file = psiFile;
        parent.children.add(child);
    }

    /**
     * Only classes, methods, if statements and loops get their own classes; fields, anonymous
     * classes and try, switch, return and other statements stay plain PsiElement or PsiStatement,
     * whereas IntelliJ gives each its own interface, such as PsiField, PsiAnonymousClass,
     * PsiTryStatement or PsiReturnStatement.
     */
    private static PsiElement create(Node node) {
        if (node.kind.equals("CLASS")) {
            return new PsiClass(node.name, node.keyword, node.modifiers);
        }
        if (node.kind.equals("METHOD")) {
            return new PsiMethod(node.name, node.returnType, node.modifiers, node.parameterTypes);
        }
        if (node.kind.equals("IF_STATEMENT")) {
            return new PsiIfStatement();
        }
        if (node.kind.equals("FOR_STATEMENT") || node.kind.equals("WHILE_STATEMENT") || node.kind.equals("DO_WHILE_STATEMENT")) {
            return new PsiLoopStatement(node.kind);
        }
        if (node.kind.endsWith("_STATEMENT") && !node.kind.equals("PACKAGE_STATEMENT")
                && !node.kind.equals("IMPORT_STATEMENT")) {
            return new PsiStatement(node.kind);
        }
        return new PsiElement(node.kind);
    }

    // ---- declarations ----

    private String tx(int i) {
        return i >= 0 && i < n ? sig.get(i).text : "";
    }

    private boolean isIdentifier(int i) {
        return i < n && sig.get(i).type.equals("IDENTIFIER");
    }

    private static boolean isOpener(String t) {
        return t.equals("(") || t.equals("[") || t.equals("{");
    }

    /**
     * From an opening bracket, the index after its matching closing bracket (or the end).
     */
    private int matchClose(int i) {
        int depth = 0;
        for (int k = i; k < n; k++) {
            String t = tx(k);
            if (isOpener(t)) {
                depth++;
            } else if (t.equals(")") || t.equals("]") || t.equals("}")) {
                depth--;
                if (depth == 0) {
                    return k + 1;
                }
            }
        }
        return n;
    }

    private int skipAnnotation(int i) {
        i++;
        while (i < n && (isIdentifier(i) || tx(i).equals("."))) {
            i++;
        }
        if (tx(i).equals("(")) {
            i = matchClose(i);
        }
        return i;
    }

    private int skipModifiers(int i, Set<String> found) {
        while (i < n) {
            if (MODIFIERS.contains(tx(i)) && !(tx(i).equals("default") && (tx(i + 1).equals(":") || tx(i + 1).equals("->")))) {
                found.add(tx(i));
                i++;
            } else if (tx(i).equals("@") && !tx(i + 1).equals("interface")) {
                // Annotations are skipped as loose tokens and no MODIFIER_LIST is built, while
                // IntelliJ puts modifiers and ANNOTATION elements in a MODIFIER_LIST child of each
                // declaration.
                i = skipAnnotation(i);
            } else {
                break;
            }
        }
        return i;
    }

    private boolean isClassKeyword(int j) {
        String t = tx(j);
        return t.equals("class") || t.equals("interface") || t.equals("enum")
                || t.equals("@") && tx(j + 1).equals("interface")
                || t.equals("record") && isIdentifier(j + 1) && (tx(j + 2).equals("(") || tx(j + 2).equals("<"));
    }

    private boolean isTypeDeclStart(int i) {
        return isClassKeyword(skipModifiers(i, new HashSet<>()));
    }

    private Node parseTypeDecl(int i) {
        Node cls = new Node("CLASS", i, i + 1);
        int j = skipModifiers(i, cls.modifiers);
        if (tx(j).equals("@")) {
            j++;
            cls.keyword = "@interface";
        } else {
            cls.keyword = tx(j);
        }
        cls.name = tx(j + 1);
        int k = j + 2;
        while (k < n && !tx(k).equals("{") && !tx(k).equals(";") && !tx(k).equals("}")) {
            k = tx(k).equals("(") ? matchClose(k) : k + 1;
        }
        if (!tx(k).equals("{")) {
            cls.to = Math.max(i + 1, Math.min(k + 1, n));
            return cls;
        }
        cls.to = Math.max(i + 1, parseClassBody(k, cls.kids, cls.keyword.equals("enum")));
        return cls;
    }

    /**
     * From the opening brace of a class body, the index after its closing brace.
     */
    private int parseClassBody(int lb, List<Node> kids, boolean isEnum) {
        int i = lb + 1;
        if (isEnum) {
            int k = i;
            while (k < n && !tx(k).equals(";") && !tx(k).equals("}")) {
                k = isOpener(tx(k)) ? matchClose(k) : k + 1;
            }
            if (k > i) {
                // All constants go into one ENUM_CONSTANTS composite here, where IntelliJ gives
                // each constant its own element, a PsiEnumConstant.
                kids.add(new Node("ENUM_CONSTANTS", i, k));
            }
            i = tx(k).equals(";") ? k + 1 : k;
        }
        while (i < n && !tx(i).equals("}")) {
            if (tx(i).equals(";")) {
                i++;
                continue;
            }
            int start = i;
            Set<String> modifiers = new LinkedHashSet<>();
            int j = skipModifiers(i, modifiers);
            if (isClassKeyword(j)) {
                Node c = parseTypeDecl(start);
                kids.add(c);
                i = c.to;
                continue;
            }
            if (tx(j).equals("{")) {
                Node init = new Node("CLASS_INITIALIZER", start, j + 1);
                Node block = parseCodeBlock(j, "CODE_BLOCK");
                init.kids.add(block);
                init.to = block.to;
                kids.add(init);
                i = init.to;
                continue;
            }
            int typeStart = j;
            if (tx(j).equals("<")) {
                int depth = 0;
                while (j < n) {
                    if (tx(j).equals("<")) {
                        depth++;
                    } else if (tx(j).equals(">")) {
                        depth--;
                    }
                    j++;
                    if (depth == 0) {
                        break;
                    }
                }
                typeStart = j;
            }
            int k = j;
            while (k < n && !tx(k).equals("(") && !tx(k).equals("=") && !tx(k).equals(";")
                    && !tx(k).equals("{") && !tx(k).equals("}")) {
                k = tx(k).equals("[") ? matchClose(k) : k + 1;
            }
            String t = tx(k);
            if (t.equals("(") || t.equals("{")) {
                Node method = new Node("METHOD", start, k + 1);
                method.modifiers = modifiers;
                method.name = t.equals("(") ? tx(k - 1) : tx(k - 1);
                StringBuilder type = new StringBuilder();
                for (int m = typeStart; m < k - 1; m++) {
                    type.append(tx(m));
                }
                method.returnType = type.length() == 0 ? null : type.toString();
                int m = k;
                if (t.equals("(")) {
                    int close = matchClose(k);
                    // Parameters are kept only as type strings; no parameter list or parameter
                    // elements enter the tree, unlike IntelliJ's PsiParameterList.
                    method.parameterTypes = parameterTypes(k + 1, close - 1);
                    m = close;
                    while (m < n && !tx(m).equals("{") && !tx(m).equals(";") && !tx(m).equals("}")) {
                        m = tx(m).equals("(") ? matchClose(m) : m + 1;
                    }
                }
                if (tx(m).equals("{")) {
                    Node body = parseCodeBlock(m, "CODE_BLOCK");
                    method.kids.add(body);
                    method.to = body.to;
                } else {
                    method.to = tx(m).equals(";") ? m + 1 : m;
                }
                method.to = Math.max(method.to, start + 1);
                kids.add(method);
                i = method.to;
            } else if (t.equals("=") || t.equals(";")) {
                int f = k;
                while (f < n && !tx(f).equals(";") && !tx(f).equals("}")) {
                    f = isOpener(tx(f)) ? matchClose(f) : f + 1;
                }
                Node field = new Node("FIELD", start, Math.max(start + 1, tx(f).equals(";") ? f + 1 : f));
                kids.add(field);
                i = field.to;
            } else {
                i = Math.max(k, start + 1);
            }
        }
        return i < n ? i + 1 : n;
    }

    /**
     * Parameter types between the parentheses [from, to): each parameter's tokens without
     * annotations, final and its name, array brackets after the name kept.
     */
    private List<String> parameterTypes(int from, int to) {
        List<String> result = new ArrayList<>();
        List<Integer> part = new ArrayList<>();
        int depth = 0;
        for (int k = from; k <= to; k++) {
            String t = k < to ? tx(k) : ",";
            if (k < to && (t.equals("<") || t.equals("(") || t.equals("["))) {
                depth++;
            } else if (k < to && (t.equals(">") || t.equals(")") || t.equals("]"))) {
                depth--;
            }
            if (t.equals(",") && depth == 0) {
                if (!part.isEmpty()) {
                    result.add(parameterType(part));
                }
                part.clear();
            } else {
                part.add(k);
            }
        }
        return result;
    }

    private String parameterType(List<Integer> part) {
        List<Integer> tokens = new ArrayList<>();
        for (int p = 0; p < part.size(); p++) {
            int k = part.get(p);
            if (tx(k).equals("@")) {
                int after = skipAnnotation(k);
                while (p + 1 < part.size() && part.get(p + 1) < after) {
                    p++;
                }
            } else if (!tx(k).equals("final")) {
                tokens.add(k);
            }
        }
        int nameAt = -1;
        for (int p = tokens.size() - 1; p >= 0; p--) {
            if (isIdentifier(tokens.get(p))) {
                nameAt = p;
                break;
            }
        }
        StringBuilder type = new StringBuilder();
        for (int p = 0; p < tokens.size(); p++) {
            if (p != nameAt || nameAt == 0) {
                type.append(tx(tokens.get(p)));
            }
        }
        return type.toString();
    }

    // ---- code ----

    private Node parseCodeBlock(int lb, String kind) {
        Node block = new Node(kind, lb, lb + 1);
        int i = lb + 1;
        while (i < n && !tx(i).equals("}")) {
            Node statement = parseStatement(i);
            block.kids.add(statement);
            i = statement.to;
        }
        block.to = i < n ? i + 1 : n;
        return block;
    }

    private Node parseStatement(int i) {
        String t = tx(i);
        Node s;
        switch (t) {
            case "{" -> {
                Node block = parseCodeBlock(i, "BLOCK_STATEMENT");
                return block;
            }
            case ";" -> {
                return new Node("EMPTY_STATEMENT", i, i + 1);
            }
            case "if" -> {
                s = new Node("IF_STATEMENT", i, i + 1);
                int j = parseParens(i + 1, s.kids);
                j = parseBody(j, s);
                if (tx(j).equals("else")) {
                    j = parseBody(j + 1, s);
                }
                s.to = j;
            }
            case "while", "for", "synchronized" -> {
                s = new Node(t.toUpperCase() + "_STATEMENT", i, i + 1);
                int j = parseParens(i + 1, s.kids);
                s.to = parseBody(j, s);
            }
            case "do" -> {
                s = new Node("DO_WHILE_STATEMENT", i, i + 1);
                int j = parseBody(i + 1, s);
                if (tx(j).equals("while")) {
                    j = parseParens(j + 1, s.kids);
                    if (tx(j).equals(";")) {
                        j++;
                    }
                }
                s.to = j;
            }
            case "try" -> {
                s = new Node("TRY_STATEMENT", i, i + 1);
                int j = i + 1;
                if (tx(j).equals("(")) {
                    j = parseParens(j, s.kids);
                }
                j = parseBlockIfAny(j, s);
                while (tx(j).equals("catch")) {
                    j = parseParens(j + 1, s.kids);
                    j = parseBlockIfAny(j, s);
                }
                if (tx(j).equals("finally")) {
                    j = parseBlockIfAny(j + 1, s);
                }
                s.to = j;
            }
            case "switch" -> {
                s = new Node("SWITCH_STATEMENT", i, i + 1);
                int j = parseParens(i + 1, s.kids);
                if (tx(j).equals("{")) {
                    j = parseSwitchBody(j, s.kids);
                }
                s.to = j;
            }
            default -> {
                // A local variable declaration such as int x = 1; falls to EXPRESSION_STATEMENT
                // here, while IntelliJ makes it a DECLARATION_STATEMENT; in this stub only local
                // classes get that kind.
                if (isTypeDeclStart(i) && !t.equals("final") || t.equals("final") && isClassKeyword(i + 1)) {
                    s = new Node("DECLARATION_STATEMENT", i, i + 1);
                    Node c = parseTypeDecl(i);
                    s.kids.add(c);
                    s.to = c.to;
                } else if (isIdentifier(i) && tx(i + 1).equals(":")) {
                    s = new Node("LABELED_STATEMENT", i, i + 1);
                    s.to = parseBody(i + 2, s);
                } else {
                    String kind = switch (t) {
                        case "return" -> "RETURN_STATEMENT";
                        case "throw" -> "THROW_STATEMENT";
                        case "break" -> "BREAK_STATEMENT";
                        case "continue" -> "CONTINUE_STATEMENT";
                        case "yield" -> "YIELD_STATEMENT";
                        case "assert" -> "ASSERT_STATEMENT";
                        default -> "EXPRESSION_STATEMENT";
                    };
                    s = new Node(kind, i, i + 1);
                    // Expressions are not parsed: apart from brace blocks their tokens stay leaves
                    // of the statement, while IntelliJ builds expression elements such as method
                    // calls and assignments.
                    s.to = scanExpression(i, s.kids);
                }
            }
        }
        s.to = Math.max(s.to, i + 1);
        return s;
    }

    private int parseBody(int j, Node owner) {
        if (j >= n || tx(j).equals("}")) {
            return j;
        }
        Node body = parseStatement(j);
        owner.kids.add(body);
        return body.to;
    }

    private int parseBlockIfAny(int j, Node owner) {
        if (!tx(j).equals("{")) {
            return j;
        }
        Node block = parseCodeBlock(j, "CODE_BLOCK");
        owner.kids.add(block);
        return block.to;
    }

    /**
     * Case labels stay loose tokens and statements sit directly under the switch, whereas IntelliJ
     * puts them in a code block body with PsiSwitchLabelStatement or PsiSwitchLabeledRuleStatement
     * elements.
     */
    private int parseSwitchBody(int lb, List<Node> kids) {
        int i = lb + 1;
        while (i < n && !tx(i).equals("}")) {
            if (tx(i).equals("case") || tx(i).equals("default")) {
                int j = i + 1;
                while (j < n && !tx(j).equals(":") && !tx(j).equals("->") && !tx(j).equals("}")) {
                    j = isOpener(tx(j)) ? matchClose(j) : j + 1;
                }
                i = tx(j).equals(":") || tx(j).equals("->") ? j + 1 : j;
            } else {
                Node statement = parseStatement(i);
                kids.add(statement);
                i = statement.to;
            }
        }
        return i < n ? i + 1 : n;
    }

    /**
     * From an opening parenthesis, the index after its match; lambda bodies and anonymous classes
     * inside become composites.
     */
    private int parseParens(int i, List<Node> kids) {
        if (!tx(i).equals("(")) {
            return i;
        }
        int depth = 0;
        int k = i;
        while (k < n) {
            String t = tx(k);
            if (t.equals("{")) {
                k = handleBrace(k, kids);
                continue;
            }
            if (t.equals("(") || t.equals("[")) {
                depth++;
            } else if (t.equals(")") || t.equals("]")) {
                depth--;
                if (depth == 0) {
                    return k + 1;
                }
            } else if (t.equals("}")) {
                return k;
            }
            k++;
        }
        return n;
    }

    /**
     * An expression statement: up to and including its semicolon, or up to a closing brace.
     */
    private int scanExpression(int i, List<Node> kids) {
        int depth = 0;
        int k = i;
        while (k < n) {
            String t = tx(k);
            if (t.equals("{")) {
                k = handleBrace(k, kids);
                continue;
            }
            if (t.equals("(") || t.equals("[")) {
                depth++;
            } else if (t.equals(")") || t.equals("]")) {
                if (depth == 0) {
                    return k;
                }
                depth--;
            } else if (t.equals("}")) {
                return k;
            } else if (t.equals(";") && depth == 0) {
                return k + 1;
            }
            k++;
        }
        return n;
    }

    private int handleBrace(int k, List<Node> kids) {
        String previous = tx(k - 1);
        if (previous.equals("->")) {
            // Only the lambda's block body becomes a composite; IntelliJ wraps the whole lambda in
            // a LAMBDA_EXPRESSION element.
            Node block = parseCodeBlock(k, "CODE_BLOCK");
            kids.add(block);
            return block.to;
        }
        if (previous.equals(")")) {
            int depth = 0;
            int open = k - 1;
            for (; open >= 0; open--) {
                if (tx(open).equals(")")) {
                    depth++;
                } else if (tx(open).equals("(")) {
                    depth--;
                    if (depth == 0) {
                        break;
                    }
                }
            }
            Node body;
            if (tx(open - 1).equals("switch")) {
                body = new Node("SWITCH_BLOCK", k, k + 1);
                body.to = parseSwitchBody(k, body.kids);
            } else {
                body = new Node("ANONYMOUS_CLASS", k, k + 1);
                body.to = parseClassBody(k, body.kids, false);
            }
            body.to = Math.max(body.to, k + 1);
            kids.add(body);
            return body.to;
        }
        return matchClose(k);
    }

    // ---- tokens ----

    private static List<Token> tokenize(String s) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int length = s.length();
        while (i < length) {
            char c = s.charAt(i);
            int start = i;
            String type;
            if (Character.isWhitespace(c)) {
                while (i < length && Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                type = "WHITE_SPACE";
            } else if (s.startsWith("//", i)) {
                while (i < length && s.charAt(i) != '\n') {
                    i++;
                }
                type = "END_OF_LINE_COMMENT";
            } else if (s.startsWith("/*", i)) {
                int e = s.indexOf("*/", i + 2);
                i = e < 0 ? length : e + 2;
                // Javadoc comments get C_STYLE_COMMENT too, where IntelliJ makes them a
                // DOC_COMMENT element.
                type = "C_STYLE_COMMENT";
            } else if (s.startsWith("\"\"\"", i)) {
                int e = s.indexOf("\"\"\"", i + 3);
                i = e < 0 ? length : e + 3;
                type = "TEXT_BLOCK_LITERAL";
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < length && s.charAt(i) != c && s.charAt(i) != '\n') {
                    i += s.charAt(i) == '\\' ? 2 : 1;
                }
                i = Math.min(length, i < length && s.charAt(i) == c ? i + 1 : i);
                type = c == '"' ? "STRING_LITERAL" : "CHARACTER_LITERAL";
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < length && Character.isJavaIdentifierPart(s.charAt(i))) {
                    i++;
                }
                type = KEYWORDS.contains(s.substring(start, i)) ? "KEYWORD" : "IDENTIFIER";
            } else if (Character.isDigit(c) || c == '.' && i + 1 < length && Character.isDigit(s.charAt(i + 1))) {
                i++;
                while (i < length) {
                    char d = s.charAt(i);
                    char before = s.charAt(i - 1);
                    if (Character.isLetterOrDigit(d) || d == '_'
                            || d == '.' && i + 1 < length && Character.isDigit(s.charAt(i + 1))
                            || (d == '+' || d == '-') && (before == 'e' || before == 'E')) {
                        i++;
                    } else {
                        break;
                    }
                }
                // All numbers share NUMBER_LITERAL; IntelliJ's lexer splits them into
                // INTEGER_LITERAL, LONG_LITERAL, FLOAT_LITERAL and DOUBLE_LITERAL.
                type = "NUMBER_LITERAL";
            } else if (s.startsWith("...", i)) {
                i += 3;
                type = "ELLIPSIS";
            } else if (s.startsWith("->", i) || s.startsWith("::", i)) {
                i += 2;
                type = s.charAt(start) == '-' ? "ARROW" : "DOUBLE_COLON";
            } else {
                i++;
                type = switch (c) {
                    case '.' -> "DOT";
                    case ';' -> "SEMICOLON";
                    case ',' -> "COMMA";
                    case '(' -> "LPARENTH";
                    case ')' -> "RPARENTH";
                    case '{' -> "LBRACE";
                    case '}' -> "RBRACE";
                    case '[' -> "LBRACKET";
                    case ']' -> "RBRACKET";
                    // Each operator character is its own OPERATION leaf, where IntelliJ gives
                    // operators distinct types such as PLUS or EQEQ and lexes == or += as one
                    // token.
                    default -> "OPERATION";
                };
            }
            tokens.add(new Token(type, start, i, s.substring(start, i)));
        }
        return tokens;
    }
}
