// Stand-in for the IDE's PasswordSafe: where the IDE keeps passwords in the system's credential store, this one keeps
// them in a file of its config folder that only the user may read, apart from the component state.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.openapi.application.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * In the IDE, PasswordSafe is an abstract application service that getInstance looks up. Here it
 * is a final class whose getInstance always returns one static instance made when the class loads.
 */
public final class PasswordSafe {
    private static final PasswordSafe INSTANCE = new PasswordSafe();

    private PasswordSafe() {
    }

    public static PasswordSafe getInstance() {
        return INSTANCE;
    }

    public synchronized @Nullable String getPassword(CredentialAttributes attributes) {
        return read().getProperty(attributes.getServiceName());
    }

    /** A null password removes the entry. */
    public synchronized void setPassword(CredentialAttributes attributes, @Nullable String password) {
        Properties passwords = read();
        if (password == null) {
            passwords.remove(attributes.getServiceName());
        } else {
            passwords.setProperty(attributes.getServiceName(), password);
        }
        Path file = file();
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            }
            try (OutputStream out = Files.newOutputStream(file)) {
                passwords.storeToXML(out, "kept by the IDE stand-in's credential store");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file() {
        return Application.getConfigDir().resolve("credentials.xml");
    }

    private static Properties read() {
        Properties passwords = new Properties();
        if (Files.isRegularFile(file())) {
            try (InputStream in = Files.newInputStream(file())) {
                passwords.loadFromXML(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return passwords;
    }
}
