// Stand-in server (replaces the app's HTTP API server): profile, security and refer-and-earn endpoints.
package server;

import java.util.Map;

import org.json.JSONObject;

/** The endpoints that the change PIN / password and refer-and-earn screens call. */
public final class ProfileRoutes {

    public static void add(Map<String, Handler> routes) {
        routes.put("CHANGE_PIN", ProfileRoutes::changePin);
        routes.put("CHANGE_PASSWORD", ProfileRoutes::changePassword);
        routes.put("REFER_AND_EARN_URL", ProfileRoutes::referAndEarn);
        routes.put("REFER_URL", ProfileRoutes::referAndEarn);
        routes.put("CERTIFICATE_URL", r -> certificate());
        routes.put("CUSTOMER_PROFILE", ProfileRoutes::profile);
        routes.put("PROFILE_UPDATE_URL", r -> updateProfile(r, "SUCCESS"));
        routes.put("PROFILE_UPDATE", r -> updateProfile(r, "SUCCESS_STATUS"));
        routes.put("UPDATE_EKYC_PROFILE", r -> updateProfile(r, "SUCCESS"));
        routes.put("IMAGE_BASE_URL", ProfileRoutes::image);
        routes.put("UTILITY_VERIFY_EKYC_SENDOTP", ProfileRoutes::ekycSendOtp);
        routes.put("ekycRequestUrl", ProfileRoutes::ekycSendOtp);
        routes.put("UTILITY_VERIFY_EKYC_VERIFYOTP", ProfileRoutes::ekycVerifyOtp);
        routes.put("ekycVerifyOtpUrl", ProfileRoutes::ekycVerifyOtp);
        routes.put("PINCODE", AccountRoutes::pincode);
        routes.put("PINCODE_URL", AccountRoutes::pincode);
    }

    /** The blank certificate (a PNG) that the app writes the retailer's name, address, id and mobile on. */
    static byte[] certificate() throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 420, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 600, 420);
        g.setColor(new java.awt.Color(0xC8A24A));
        g.drawRect(10, 10, 579, 399);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static final String[] FIELDS = {"address", "date_of_birth", "pincode", "village", "taluka", "district", "state",
            "aadhaar_number", "pan_number", "business_name", "gst_number", "middle_name", "gender", "marital_status",
            "landmark", "occupation", "nominee_name", "nominee_relation", "kyc_location", "kyc_time"};
    static final String[] FILES = {"aadhaar_file", "aadhaar_back_file", "pan_file", "photo_file", "bank_document"};

    /** The caller's profile as the app's profile loader reads it. */
    static Object profile(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        JSONObject o = new JSONObject()
                .put("customer_display_id", u.displayId())
                .put("customer_type", u.typeCode())
                .put("first_name", u.firstName).put("last_name", u.lastName)
                .put("email", u.email).put("mobile", u.mobile)
                .put("kyc_status", u.extra.getOrDefault("kyc_status", "0"))
                .put("ekyc_status", u.extra.getOrDefault("ekyc_status", "1"));
        for (String f : FIELDS) o.put(f, u.extra.getOrDefault(f, ""));
        for (String f : FILES) o.put(f, u.extra.getOrDefault(f, ""));
        return o;
    }

    /**
     * Profile form (multipart; the app encrypts names and values): stores the fields and the
     * uploaded documents, whose file names the profile then carries. A PAN number not shaped
     * AAAAA9999A is refused with an error entry. The reply is encrypted, as the app decrypts it; its
     * success word is the one the endpoint's screens compare with (PROFILE_UPDATE: SUCCESS_STATUS).
     */
    static Object updateProfile(Request r, String success) throws Exception {
        Map<String, String> p = new java.util.HashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) p.put(Crypto.decrypt(e.getKey()), Crypto.decrypt(e.getValue()));
        if (p.containsKey("data")) {
            JSONObject data = new JSONObject(p.get("data"));
            for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, String.valueOf(data.get(k)));
            }
        }
        State.User u = r.state.byId(p.getOrDefault("customer_id", ""));
        if (u == null) u = r.user();
        if (u == null) return Crypto.encrypt("INVALID_REQUEST");
        org.json.JSONArray errors = new org.json.JSONArray();
        String pan = p.getOrDefault("pan_number", "");
        if (!pan.isEmpty() && !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) errors.put(new JSONObject().put("pan_number", "Invalid PAN number"));
        if (errors.length() > 0) return Crypto.encrypt(new JSONObject().put("status", "FAILURE").put("error", errors).toString());
        if (p.containsKey("first_name")) u.firstName = p.get("first_name");
        if (p.containsKey("last_name")) u.lastName = p.get("last_name");
        for (String f : FIELDS) if (p.containsKey(f)) u.extra.put(f, p.get(f));
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String field = fileField(f.getKey());
            String name = u.customerId + "_" + field + ".jpg";
            r.state.table("kyc_files").add(Map.of("name", name, "bytes", f.getValue()));
            u.extra.put(field, name);
        }
        return Crypto.encrypt(new JSONObject().put("status", success).put("error", new org.json.JSONArray()).toString());
    }

    /** The profile field of an uploaded part, by its part name or its file name (aadhar_back1.jpg, pan_1.jpg). */
    static String fileField(String name) {
        if (name.startsWith("aadhar_back") || name.startsWith("aadhaar_back")) return "aadhaar_back_file";
        if (name.startsWith("aadhar") || name.startsWith("aadhaar")) return "aadhaar_file";
        if (name.startsWith("pan")) return "pan_file";
        if (name.startsWith("photo")) return "photo_file";
        return name;
    }

    /** A document uploaded with the profile, by its file name. */
    static Object image(Request r) throws Exception {
        for (Map<String, Object> f : r.state.table("kyc_files")) {
            if (f.get("name").equals(r.rest)) return f.get("bytes");
        }
        return certificate();
    }

    /**
     * eKYC, first step: the Aadhaar and PAN sent must be the caller's, and the client's IP is sent;
     * an OTP goes to the mobile linked with the Aadhaar, kept under its reference id.
     */
    static Object ekycSendOtp(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        JSONObject reply = new JSONObject();
        if (r.p("ip").isEmpty() || !r.p("aadhaar").equals(u.extra.get("aadhaar_number"))
                || !r.p("pan").equalsIgnoreCase(u.extra.getOrDefault("pan_number", ""))) {
            return reply.put("status", "2").put("message", "Aadhaar or PAN does not match your profile");
        }
        String reference = r.state.newId("EKYC"), hash = r.state.newToken();
        r.state.sendOtp(reference);
        r.state.otps.put(reference + ":hash", hash);
        return reply.put("status", "1").put("message", "OTP sent to the mobile linked with your Aadhaar")
                .put("data", new JSONObject().put("otpReferenceID", reference).put("hash", hash));
    }

    /** eKYC, second step: the OTP of the reference id verifies the caller's eKYC (ekyc_status 2). */
    static Object ekycVerifyOtp(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String reference = r.p("otpReferenceID");
        JSONObject reply = new JSONObject();
        if (!r.p("hash").equals(r.state.otps.get(reference + ":hash")) || !r.state.checkOtp(reference, r.p("otp"))) {
            return reply.put("status", "2").put("message", "Invalid OTP");
        }
        u.extra.put("ekyc_status", "2");
        return reply.put("status", "1").put("message", "eKYC verified successfully");
    }

    /** The old PIN must match the caller's; the new one replaces it. */
    static Object changePin(Request r) {
        State.User u = r.user();
        if (u == null) return "PIN_CHANGE_FAILED";
        if (!u.pin.equals(r.p("old_pin"))) return "INVALID_OLD_PIN";
        if (r.p("new_pin").isEmpty()) return "PIN_CHANGE_FAILED";
        u.pin = r.p("new_pin");
        return "PIN_CHANGED";
    }

    /** The old password must match the caller's; the new one replaces it. */
    static Object changePassword(Request r) {
        State.User u = r.user();
        if (u == null) return "CUSTOMER_NOT_FOUND";
        if (!u.password.equals(r.p("old_password"))) return "INVALID_OLD_PASSWORD";
        if (r.p("new_password").length() < 8) return "PASSWORD_CHANGE_FAILED";
        u.password = r.p("new_password");
        return "PASSWORD_CHANGED";
    }

    /** The caller's own refer code. */
    static String referCode(State.User u) {
        return "SR" + u.mobile.substring(Math.max(0, u.mobile.length() - 6));
    }

    /**
     * The caller's refer code, how many registered with it (their registration's refer_code), and
     * the scheme's conditions (settings "refer.*" override the defaults).
     */
    static Object referAndEarn(Request r) throws Exception {
        State.User u = r.user();
        if (u == null) return "INVALID_REQUEST";
        String code = referCode(u);
        int count = 0;
        for (State.User other : r.state.users.values()) {
            if (code.equalsIgnoreCase(other.extra.getOrDefault("refer_code", ""))) count++;
        }
        Map<String, String> s = r.state.settings;
        JSONObject conditions = new JSONObject()
                .put("max_refer", s.getOrDefault("refer.max_refer", "10"))
                .put("minimum_amount", s.getOrDefault("refer.minimum_amount", "500"))
                .put("refer_message", "Join me on the app and earn cashback on your first recharge.")
                .put("refer_condition", "The cashback is held until your referral's first recharge.")
                .put("refer_image", "images/refer.png")
                .put("cashback_amount", s.getOrDefault("refer.cashback_amount", "50.00"))
                .put("is_flat_percent", s.getOrDefault("refer.is_flat_percent", "2"));
        for (int level = 1; level <= 7; level++) {
            conditions.put("level_" + level, String.valueOf(Math.max(0, 60 - level * 10)));
        }
        return new JSONObject()
                .put("refer_code", code)
                .put("refer_count", String.valueOf(count))
                .put("refer_amount_freeze", s.getOrDefault("refer.freeze", "1"))
                .put("conditions", conditions);
    }
}
