/*
 * Scans every message in an SMS broadcast. For each one whose sender contains the expected origin
 * and whose body contains the delimiter, it sends its own broadcast carrying the extracted code,
 * so several matching parts yield several broadcasts.
 */
package com.jalvara.bhaskar.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Reads the OTP out of an incoming SMS from Constant.SMS_ORIGIN (the text after Constant.OTP_DELIMITER)
 * and hands it to ActivityVerifyOtp through the "broadCastName" broadcast.
 */
public class GenricReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.get("pdus") == null) {
            return;
        }
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            // The "format" extra tells createFromPdu which PDU encoding to parse.
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
            String sender = sms.getDisplayOriginatingAddress();
            String body = sms.getMessageBody();
            if (sender != null && sender.contains(Constant.SMS_ORIGIN) && body.contains(Constant.OTP_DELIMITER)) {
                Intent otp = new Intent("broadCastName");
                // Takes the text from one character past where the delimiter first starts, with
                // surrounding spaces trimmed.
                otp.putExtra("message", body.substring(body.indexOf(Constant.OTP_DELIMITER) + 1).trim());
                context.sendBroadcast(otp);
            }
        }
    }
}
