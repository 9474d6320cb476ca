// Stand-in for Google Play services SafetyNet: the attestation answer, a JWS string whose payload carries
// the verdict (ctsProfileMatch, basicIntegrity).
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
