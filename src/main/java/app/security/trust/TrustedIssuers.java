/*
 * Indexes CA certificates by subject name so that the CA that issued and signed a given
 * certificate can be found. The constructor groups the certificates into a map from subject
 * principal to an insertion-ordered set. findByIssuerAndSignature looks up the certificate's
 * issuer principal in that map and returns the first candidate whose public key verifies the
 * signature, or null. Nothing in the class changes the map after construction, and equality and
 * hash code depend on it alone.
 */
package app.security.trust;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.tls.TrustRootIndex;

public final class TrustedIssuers implements TrustRootIndex {

    /**
     * A LinkedHashSet per subject keeps every CA that shares that subject, in argument order,
     * which is also the order in which candidates are tried.
     */
    public final LinkedHashMap certsByIssuer;

    public TrustedIssuers(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap result = new LinkedHashMap();
        for (X509Certificate caCert : caCerts) {
            X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            Set certs = (Set) result.get(subjectX500Principal);
            if (certs == null) {
                certs = new LinkedHashSet();
                result.put(subjectX500Principal, certs);
            }
            certs.add(caCert);
        }
        certsByIssuer = result;
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuerX500Principal = cert.getIssuerX500Principal();
        Set candidates = (Set) certsByIssuer.get(issuerX500Principal);
        X509Certificate result = null;

        if (candidates != null) {
            Iterator iterator = candidates.iterator();
            Object found;

            // First candidate whose public key verifies the certificate's signature
            while (true) {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }

                Object element = iterator.next();
                X509Certificate caCert = (X509Certificate) element;

                boolean verified;
                try {
                    // verify throws on a bad signature or an unusable key; any exception counts as
                    // a miss and the next candidate is tried.
                    cert.verify(caCert.getPublicKey());
                    verified = true;
                } catch (Exception e) {
                    verified = false;
                }

                if (verified) {
                    found = element;
                    break;
                }
            }

            result = (X509Certificate) found;
        }

        return result;
    }

    @Override
    public final boolean equals(Object other) {
        return other == this || other instanceof TrustedIssuers && Intrinsics.areEqual(((TrustedIssuers)other).certsByIssuer, certsByIssuer);
    }

    @Override
    public final int hashCode() {
        return certsByIssuer.hashCode();
    }

}
