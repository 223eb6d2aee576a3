/*
 * Holds the server endpoint strings the app calls, all built by string concatenation from a single
 * host value read when the class is initialised. Three base prefixes are derived from that host,
 * and each endpoint appends a script path or folder name to one of them. Folder entries end in a
 * slash so callers such as UserFunction can append a file name directly. IMAGE_DIRECTORY_NAME is
 * the only constant not built from the host.
 */
package com.jalvara.bhaskar.library;

public class ConnectionUrl {
    /**
     * The host comes from the system property "bhaskar.server", with a built-in default when the
     * property is unset. Because the value is read at run time, none of these strings are
     * compile-time constants. They are computed once when the class is first initialised, so the
     * property must be set before the first use of ConnectionUrl, and later changes to it are
     * ignored.
     */
    private static final String HOST = System.getProperty("bhaskar.server", "https://server.example");
    /**
     * Static fields initialise in textual order, so HOST must stay above every prefix that uses
     * it. Moving a use of it above the declaration is an illegal forward reference and will not
     * compile.
     */
    public static final String SERVER_PATH = HOST + "/Ration_New/android/";
    public static final String SYSTEM_PATH = HOST + "/Ration_New/Ration/";
    /**
     * Built from HOST directly, yet its text is SYSTEM_PATH followed by "Reports/", so report
     * scripts sit inside the system folder.
     */
    public static final String REPORT_PATH = HOST + "/Ration_New/Ration/Reports/";

    /**
     * Example: with the property set to host H, this becomes H followed by
     * "/Ration_New/android/login_api/get_login_details.php".
     */
    public static final String LOGIN_URL = SERVER_PATH + "login_api/get_login_details.php";
    public static final String ADD_MATERIAL_DETAILS = SERVER_PATH + "login_api/add_material_details.php";
    public static final String FCM_REGISTER = SERVER_PATH + "login_api/store_fcmId.php";
    public static final String ACTIVATE_PREMIUM = SERVER_PATH + "login_api/activation_premium_user.php";
    public static final String GET_REMAINING_USERS = SERVER_PATH + "login_api/remaining_user_details.php";
    public static final String SMS_GATEWAY = SERVER_PATH + "login_api/sms_gateway.php";
    public static final String GET_PASSWORDDETAILS = SERVER_PATH + "login_api/get_password_details.php";
    public static final String GET_NEWSUPDATE = SERVER_PATH + "login_api/get_newsupdate.php";
    public static final String GET_BANNER_ADS_DATA = SERVER_PATH + "login_api/get_banner_campaign_info.php";
    public static final String GENERAL_DETAILS = SERVER_PATH + "login_api/get_general_details.php";
    public static final String BLACK_ENTRY = SERVER_PATH + "login_api/add_black_record.php";
    public static final String SEND_FEEDBACK = SERVER_PATH + "login_api/feedback.php";
    public static final String VIEW_REPORT = SERVER_PATH + "login_api/download_report.php";
    public static final String MATERIAL_DETAILS = SERVER_PATH + "login_api/material_detail.php";

    public static final String USER_DETAILS = SERVER_PATH + "login_api/get_user_details.php";

    public static final String MATERIAL_DISTRIBUTE = SERVER_PATH + "login_api/material_distribute.php";

    public static final String ADD_GHAT_DETAILS = SERVER_PATH + "login_api/add_ghat_details.php";
    public static final String CHECK_DATA = SERVER_PATH + "login_api/check_data_notify.php";
    public static final String GET_UPLOADIMAGE = SERVER_PATH + "login_api/edit_imagemessage12.php";
    /**
     * A folder rather than a script: the trailing slash lets an uploaded file name be appended
     * directly.
     */
    public final static String UPLOAD_IMAGE_PATH = SERVER_PATH + "login_api/uploads/";
    public static final String GET_WEBUSERINFO = SERVER_PATH + "login_api/web_userinfo.php";
    public static final String EDIT_MESSAGE_INFO = SERVER_PATH + "login_api/get_edit_userinfo.php";

    /**
     * Dashboard and profile pages come from the system prefix, while the edit endpoints below use
     * the android prefix under edit_info.
     */
    public static final String DASHBOARL_URL = SYSTEM_PATH + "dashboard_app.php";
    public static final String VIEW_PROFILE_URL = SYSTEM_PATH + "user_display_app.php";
    public static final String EDIT_URL = SERVER_PATH + "edit_info/edit_user_info.php";
    public static final String EDIT_URL_NAME = SERVER_PATH + "edit_info/edit_name_details.php";
    public static final String EDIT_URL_AGE = SERVER_PATH + "edit_info/edit_age.php";
    public static final String EDIT_URL_GENDER = SERVER_PATH + "edit_info/edit_gender_info.php";
    public static final String EDIT_URL_TYPE_5 = SERVER_PATH + "edit_info/edit_user_type_5.php";
    public static final String VIEW_DISTRIBUTION_RATIO = SYSTEM_PATH + "monthly_distrubution_ratio.php";
    public static final String VIEW_ADDED_RATIO = SYSTEM_PATH + "monthly_material_investigation.php";

    //report url
    public static final String WEB_RATION_RECEIVED = SYSTEM_PATH + "rationvatappraman.php";
    public static final String WEB_ROCKEL_RECEIVED = SYSTEM_PATH + "rokelvatappraman.php";
    /**
     * Report scripts below all hang off REPORT_PATH, apart from the two PDF folders, which use the
     * system and android prefixes.
     */
    public static final String DOWNLOAD_COMPLETE_BOOK = REPORT_PATH + "takrar_report.php";
    public static final String DOWNLOAD_REMAIN_BOOK = REPORT_PATH + "monthlyreaming.php";
    public static final String DOWNLOAD_CARD_SUMMERY_URL = REPORT_PATH + "user_info.php";//card summary
    public static final String DOWNLOAD_SOLVECOMPLETE_BOOK = REPORT_PATH + "takrar_report_solve.php";
    /**
     * UserFunction.downloadPDF appends the file name here; "r.pdf" yields SYSTEM_PATH followed by
     * "pdf_created/r.pdf".
     */
    public static final String DOWNLOAD_PDF_URL = SYSTEM_PATH + "pdf_created/";
    /**
     * UserFunction.downloadAppPDF appends the file name here, under the android prefix rather than
     * the system one.
     */
    public static final String DOWNLOAD_PDF_FORM = SERVER_PATH + "pdf/";
    public static final String DOWNLOAD_VIKRI_REG_URL = REPORT_PATH + "vikri_register.php";
    public static final String DOWNLOAD_PANCHANAMA_URL = REPORT_PATH + "panchanama.php";
    public static final String DOWNLOAD_DASHBOARD_URL = REPORT_PATH + "dashboard_pdf.php";
    public static final String DOWNLOAD_VIKRI_REG_ROCKEL_URL = REPORT_PATH + "vikri_register_rokel.php";
    public static final String DOWNLOAD_RECEIPT_ROCKEL = REPORT_PATH + "rokel_receipt.php";
    //special report
    public static final String DOWNLOAD_GASDETAIL = REPORT_PATH + "GasHolder_report.php"; // Download gas details pdf
    public static final String DOWNLOAD_BANKDETAIL = REPORT_PATH + "bankAccount_report.php"; // Download bank details pdf
    public static final String DOWNLOAD_ADHARCARD = REPORT_PATH + "adharCard_report.php"; // Download adharCard details pdf
    public static final String DOWNLOAD_MOBILENUMBER = REPORT_PATH + "mobile_report.php"; // Download mobileNumber details pdf
    public static final String DOWNLOAD_NOT_GAS = REPORT_PATH + "na_GasHolder_report.php"; // Download not_gas details pdf
    public static final String DOWNLOAD_NOT_BANK = REPORT_PATH + "na_bankAccount_report.php"; // Download not_bank details pdf
    public static final String DOWNLOAD_NOT_ADHAR = REPORT_PATH + "na_adharCard_report.php"; // Download not_adharCard details pdf
    public static final String DOWNLOAD_NOT_MOBILENUMBER = REPORT_PATH + "na_mobile_report.php"; // Download not_mobileNumber details pdf
    public static final String DOWNLOAD_MONTHLY_REPORT = REPORT_PATH + "monthly_material_report.php";//monthly report
    public static final String DOWNLOAD_STOCK_BOOK = REPORT_PATH + "stock_book.php";
    /**
     * A plain folder name rather than a URL, so it does not depend on HOST or the system property.
     */
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
    public static final String DOWNLOAD_RECEIPT_BOOK = REPORT_PATH + "receipt.php";
}
