package atws.shared.app;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Creates SSL socket factories that verify the server certificate chain and host name.
 * A certificate failing these checks is let through only if the user accepted it.
 */
@SuppressWarnings("ALL")
public class HostnameVerifier {

    /**
     * Global switch read on each handshake; when it is true, a certificate that passes both checks
     * must still have been accepted in CertificateStore.
     */
    public static boolean acceptInvalidCerts = false;

    /**
     * Create ssl, JSSE socked factory.
     *
     * @param hostName the host name the server certificate is checked against
     */
    public static SocketFactory createSocketFactory(final String hostName) throws IOException {

        try {
            X509TrustManager tm = new X509TrustManager() {

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws HostnameVerificationException {
                    // Exact string comparison; for this host the chain check is skipped but the
                    // name check still runs.
                    boolean isEmulator = hostName.equals("10.0.2.2");

                    List<String> errors = new ArrayList<String>();

                    //Run standard trust check (when not on emulator):
                    if (!isEmulator) {
                        // Both checks run before anything is thrown, so the exception can list
                        // every reason, not just the first.
                        try {
                            verifyChain(certs, authType);
                        } catch (CertificateException e) {
                            Logger.logException(e);
                            errors.add(e.getMessage());
                        }
                    }


                    //Check if the server certificate contains a name that matches the hostName:
                    X509Certificate serverCert = certs[0];
                    // certs[0] is the leaf certificate, since TLS sends the server's own
                    // certificate first.
                    if (!matchesAnyName(serverCert, hostName)) {
                        Logger.debug("certificate does not match hostname=" + hostName);
                        errors.add(StringResources.getString(AppResources.StringRes.HOSTNAME_DOES_NOT_MATCH));
                    }

                    // When acceptInvalidCerts forces the check, errors is empty, so an exception
                    // thrown on that path carries no message lines.
                    if (!errors.isEmpty()) {
                        handleUntrusted(hostName, serverCert, errors);
                    } else if (acceptInvalidCerts) {
                        handleUntrusted(hostName, serverCert, errors);
                    } else {
                        Logger.debug("got valid certificate for hostname=" + hostName);
                        CertificateStore.recordValid(hostName);
                    }
                }

                protected void handleUntrusted(String hostName, X509Certificate cert, List<String> errors2) throws HostnameVerificationException {
                    // Throws unless CertificateStore reports this certificate as accepted for this
                    // host.
                    if (CertificateStore.isAccepted(hostName, cert)) {
                        Logger.debug("Bad certificate, but accepted by user for hostName=" + hostName);
                    } else {
                        throw new HostnameVerificationException(cert, errors2);
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    //we shall not check
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            SSLContext ctx = SSLContext.getInstance("TLS");
            // Only the trust manager is supplied; null key managers and a null random source leave
            // those to the JSSE defaults.
            ctx.init(null, new TrustManager[]{tm}, null);

            return ctx.getSocketFactory();
        } catch (Exception e) {
            // Every setup failure becomes an IOException carrying the original exception's text,
            // without the cause attached.
            throw new IOException("Unable to initialize SSL Factory: " + e);
        }
    }

    /**
     * Validates a certificate chain with the first default X509 trust manager.
     *
     * @param certChain certificate chain
     * @param authType String authentication type
     */
    private static void verifyChain(X509Certificate[] certChain, String authType) throws CertificateException {
        // run the default trust manager:
        try {
            // A factory on the default algorithm, initialised with a null KeyStore, uses the
            // platform's system trust store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Initialise the TMF with the default key store
            tmf.init((KeyStore) null);

            // Get all the trust managers for the TMF
            TrustManager[] managers = tmf.getTrustManagers();
            if (managers == null) {
                throw new CertificateException("Missing trust manager");
            } else {
                // Only the first X509TrustManager found is consulted; the return stops after it.
                for (TrustManager manager : managers) {
                    if (manager instanceof X509TrustManager) {
                        try {
                            ((X509TrustManager) manager).checkServerTrusted(certChain, authType);
                        } catch (CertificateException e) {
                            Logger.warn("checkServerTrusted error: " + e);
                            // Prefers the cause's message when there is one, and keeps the
                            // original exception as the cause.
                            throw new CertificateException("Invalid certificate:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()), e);
                        }
                        return;
                    }
                }
            }
        } catch (KeyStoreException e) {
            throw new CertificateException("SSL KeyStore invalid", e);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException("SSL server trust problem", e);
        }
    }

    /**
     * Determines if the certficate contains a name which matches the hostname
     *
     * @param x509Cert certificate to be checked
     * @param hostname hostname to check against the certificate
     * @return true if hostname matches a certificate name
     */
    private static boolean matchesAnyName(Certificate x509Cert, String hostname) {
        boolean rv = false;

        // Stops at the first matching name; a certificate without names never matches.
        for (String name : getCertificateHostnames(x509Cert)) {
            Logger.debug("Checking " + hostname + " against " + name);
            if (isHostnameMatch(name, hostname)) {
                rv = true;
                break;
            }
        }

        return rv;
    }

    /**
     * Compares a name contained in a certificate with a host name, case-insensitively.
     * '*' matches within one label or spans two labels, '?' matches one character of a label.
     *
     * @param pattern name on certificate
     * @param host    host name which is being validated
     */
    public static boolean isHostnameMatch(String pattern, String host) {
        // An empty name never matches, and matches() requires the whole host to fit the pattern.
        return Logger.isNotEmpty(pattern) && toHostnamePattern(pattern).matcher(host).matches();
    }

    private static Pattern toHostnamePattern(String pattern) {
        class PatternBuilder {
            private StringBuilder sb = new StringBuilder();
            private boolean quoting = false;

            /**
             * Closes an open \Q block before appending raw regex.
             */
            public void appendLiteral(String str) {
                if (quoting) {
                    sb.append("\\E");
                    quoting = false;
                }
                sb.append(str);
            }

            public void appendChar(char c) {
                if (!quoting) {
                    sb.append("\\Q");
                    quoting = true;
                }
                sb.append(c);
            }

            @Override
            public String toString() {
                // Closes a quote block that is still open at the end of the pattern.
                return quoting ? (sb.toString() + "\\E") : sb.toString();
            }
        }

        PatternBuilder pb = new PatternBuilder();
        // For example '*.b.c' compiles to [^.]*(\.[^.]*)?\.\Qb\E\.\Qc\E, which matches x.b.c and
        // x.y.b.c but not w.x.y.b.c; ordinary characters go inside \Q...\E, so regex
        // metacharacters in a name stay literal.
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case '.':
                    pb.appendLiteral("\\.");
                    break;
                case '*':
                    pb.appendLiteral("[^.]*(\\.[^.]*)?");
                    break;
                case '?':
                    pb.appendLiteral("[^.]");
                    break;
                default:
                    pb.appendChar(c);
                    break;
            }
        }

        return Pattern.compile(pb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Extracts DNS names from the certificate
     *
     * @param certificate certificate extracting the DNS names from
     * @return a plain {@link java.lang.String String} array that contains all the hostnames for the certificate
     */
    public static String[] getCertificateHostnames(Certificate certificate) {
        // A set, so a name present both as a SAN and as a CN is checked once; a certificate that
        // is not X509 yields an empty array.
        Set<String> allHostnames = new HashSet<String>();

        if (certificate instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) certificate;
            addSubjectAlternativeNames(allHostnames, x509Certificate);
            addSubjectCommonNames(allHostnames, x509Certificate);
            Logger.debug("getCertficateHostnameList: " + allHostnames);
        }

        return allHostnames.toArray(new String[allHostnames.size()]);
    }

    private static void addSubjectAlternativeNames(Collection<String> hostnames, X509Certificate x509Certificate) {
        try {
            // Each entry is a list of type and value, and other types such as email or URI are
            // ignored; a parsing failure is logged, and the CN names are still added afterwards.
            Collection<List<?>> subjectAltNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAltNames != null) {
                for (List<?> list : subjectAltNames) {
                    if (list.size() >= 2) {
                        Object type = list.get(0);
                        Object value = list.get(1);
                        if ((type instanceof Integer) && (value instanceof String)) {
                            if ((((Integer) type).intValue() == 2) || (((Integer) type).intValue() == 7)) {
                                // Type 2 - DNS Name
                                // Type 7 - IP Address
                                hostnames.add(value.toString());
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
            Logger.logException("Certificate has an invalid SAN", e);
        }
    }

    private static void addSubjectCommonNames(Collection<String> allHostnames, final X509Certificate x509Certificate) {
        Principal subjectPrincipal = x509Certificate.getSubjectX500Principal();
        if (subjectPrincipal != null) {
            // getName() gives the RFC 2253 form, where commas separate attributes and a comma
            // inside a value appears as '\,'.
            String subjectString = subjectPrincipal.getName();
            if (subjectString != null) {
                extractCommonNames(allHostnames, subjectString);
            }
        }
    }

    private static void extractCommonNames(Collection<String> commonNames, String distinguisedNames) {
        final String prefix = "CN=";
        int off = 0;
        // Each pass takes one CN= occurrence and moves off to the comma that ends it; off becomes
        // -1 after the last attribute, which ends the loop.
        while (off != -1) {
            int start = distinguisedNames.indexOf(prefix, off);
            if (start == -1) {
                break;
            }

            // find the first comma that is not escaped
            int parseIdx = start;
            while (true) {
                off = distinguisedNames.indexOf(",", parseIdx);
                // A comma preceded by a backslash belongs to the value, so the search resumes
                // after it.
                if (off == -1 || distinguisedNames.charAt(off - 1) != '\\') {
                    break;
                }
                parseIdx = off + 1;
            }

            String commonName;
            if (off != -1) {
                commonName = distinguisedNames.substring(start + prefix.length(), off);
            } else {
                commonName = distinguisedNames.substring(start + prefix.length());
            }

            commonName = commonName.trim();
            // 'CN=a\,b,O=x' gives 'a\,b', which is unescaped to 'a,b' and then split, so both 'a'
            // and 'b' are added.
            commonName = commonName.replace("\\,", ",");

            String[] names = commonName.split(",");
            for (int i = 0; i < names.length; i++) {
                names[i] = names[i].trim();
            }

            commonNames.addAll(Arrays.asList(names));
        }
    }

    public static class HostnameVerificationException extends CertificateException {
        private final X509Certificate certificate;
        private final List<String> messages;

        public X509Certificate getCertificate() {
            return certificate;
        }

        @Override
        public String getMessage() {
            // Lines are numbered only when there is more than one: ["x","y"] gives "1. x\n2. y",
            // ["x"] gives "x", and an empty list gives an empty string.
            List<String> messages2 = new ArrayList<String>(messages);
            StringBuilder buf = new StringBuilder();
            int index = 1;
            for (String message : messages2) {
                if (buf.length() > 0) {
                    buf.append("\n");
                }
                if (messages2.size() > 1) {
                    buf.append(index++).append(". ");
                }
                buf.append(message);
            }
            return buf.toString();
        }

        public HostnameVerificationException(X509Certificate certificate, List<String> messages2) {
            // super() sets no detail message, because getMessage builds the text from the stored
            // list; the list is kept as given, not copied.
            super();
            this.certificate = certificate;
            this.messages = messages2;
        }


    }
}
