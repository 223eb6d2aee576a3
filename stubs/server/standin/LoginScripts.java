// Part of the stand-in for the app's PHP backend: the login group of android/login_api/ (get_login_details,
// sms_gateway, get_password_details, feedback, store_fcmId, activation_premium_user).
// Replies are {"tbluser":[{...}]}, read by the login screens, ActivityFeedBack, MainActivity and PremimumService.
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import static standin.Routes.LOGIN_API;
import static standin.Script.num;
import static standin.Script.str;

final class LoginScripts {
    private LoginScripts() {}

    private static final Random RANDOM = new SecureRandom();

    static void register(Routes r) {
        String login = LOGIN_API + "get_login_details.php";
        r.tag(login, "loginUserVerify", LoginScripts::loginUserVerify);
        r.tag(login, "userOtpVerify", LoginScripts::userOtpVerify);
        r.tag(login, "setPassword", LoginScripts::setPassword);
        r.tag(login, "addEmailId", LoginScripts::addEmailId);
        r.tag(login, "getReportStatus", LoginScripts::getReportStatus);
        r.add(LOGIN_API + "sms_gateway.php", LoginScripts::smsGateway);
        r.tag(LOGIN_API + "get_password_details.php", "getPasswordDetail", LoginScripts::getPasswordDetail);
        r.tag(LOGIN_API + "feedback.php", "feedBack", LoginScripts::feedBack);
        r.add(LOGIN_API + "store_fcmId.php", LoginScripts::storeFcmId);
        r.add(LOGIN_API + "activation_premium_user.php", LoginScripts::activatePremium);
    }

    private static Reply status(boolean ok) {
        return Reply.row("tbluser", "status", ok ? "A" : "B");
    }

    /** mobileNumber, email: A with the tenant's id, roll and end_date when the mobile is a registered shop keeper. */
    static Reply loginUserVerify(Map<String, String> p, Db db) {
        Map<String, Object> t = db.one("SELECT id, roll, end_date FROM tenants WHERE mobile = ?", str(p, "mobileNumber"));
        if (t == null) return Reply.row("tbluser", "status", "B", "tenant_id", "", "roll", "0", "end_date", "");
        if (!str(p, "email").isEmpty()) db.update("UPDATE tenants SET email = ? WHERE id = ?", str(p, "email"), t.get("id"));
        return Reply.row("tbluser", "status", "A", "tenant_id", t.get("id"), "roll", t.get("roll"),
                "end_date", t.get("end_date"));
    }

    /**
     * mobileNumber, type: makes a 4-digit OTP, stores it and sends "Your OTP is:1234" (the app's SMS receiver
     * splits at Constant.OTP_DELIMITER ":" and ActivityVerifyOtp keeps the last 4 characters).
     * type "true" is the resend button, which gets a new OTP too.
     */
    static Reply smsGateway(Map<String, String> p, Db db) {
        String mobile = str(p, "mobileNumber");
        if (!mobile.matches("\\d{10}")) return status(false);
        String otp = String.valueOf(1000 + RANDOM.nextInt(9000));
        db.update("MERGE INTO otps(mobile, otp, created) KEY(mobile) VALUES (?, ?, CURRENT_TIMESTAMP)", mobile, otp);
        db.sms(mobile, "Your OTP is:" + otp);
        return status(true);
    }

    /** otp, mobileNumber: A when the OTP is the one last sent to that mobile. */
    static Reply userOtpVerify(Map<String, String> p, Db db) {
        Object otp = db.value("SELECT otp FROM otps WHERE mobile = ?", str(p, "mobileNumber"));
        return status(otp != null && otp.equals(str(p, "otp")));
    }

    /** mobileNumber, password: stores the password; its date is the expiry the app keeps (today + 30 days). */
    static Reply setPassword(Map<String, String> p, Db db) {
        String password = str(p, "password");
        return status(!password.isEmpty() && db.update(
                "UPDATE tenants SET password = ?, password_date = DATEADD(DAY, 30, CURRENT_DATE) WHERE mobile = ?",
                password, str(p, "mobileNumber")) > 0);
    }

    /** email, type (ShopKeeper / CardHolder): stores the device's e-mail address. */
    static Reply addEmailId(Map<String, String> p, Db db) {
        if (str(p, "email").isEmpty()) return status(false);
        db.update("INSERT INTO emails(email, type) VALUES (?, ?)", str(p, "email"), str(p, "type"));
        return status(true);
    }

    /** tenant_id: A when the tenant has reports allowed. */
    static Reply getReportStatus(Map<String, String> p, Db db) {
        return status("A".equals(db.value("SELECT report_status FROM tenants WHERE id = ?", num(p, "tenant_id"))));
    }

    /** mobileNumber: the stored password (plain text, as the app compares it) and its date. */
    static Reply getPasswordDetail(Map<String, String> p, Db db) {
        return Reply.rows("tbluser", db.query("SELECT password AS sqlpassword, password_date AS \"passwordDate\""
                + " FROM tenants WHERE mobile = ?", str(p, "mobileNumber")));
    }

    /** tenant_id, message. */
    static Reply feedBack(Map<String, String> p, Db db) {
        if (str(p, "message").isEmpty()) return status(false);
        db.update("INSERT INTO feedback(tenant_id, message) VALUES (?, ?)", num(p, "tenant_id"), str(p, "message"));
        return status(true);
    }

    /** mobileNumber, Token, versionName: the tenant's Firebase token. */
    static Reply storeFcmId(Map<String, String> p, Db db) {
        return status(db.update("UPDATE tenants SET token = ?, version_name = ? WHERE mobile = ?",
                str(p, "Token"), str(p, "versionName"), str(p, "mobileNumber")) > 0);
    }

    /**
     * tenant_id, form_no: premium is a purchase, which never happens here, so this always refuses with
     * status C (PremimumService: not a premium user) and the stored roll.
     */
    static Reply activatePremium(Map<String, String> p, Db db) {
        Map<String, Object> t = db.one("SELECT roll, end_date FROM tenants WHERE id = ?", num(p, "tenant_id"));
        return Reply.row("tbluser", "status", "C", "plan_id", "",
                "roll", t == null ? "0" : t.get("roll"), "end_date", t == null ? "" : t.get("end_date"));
    }
}
