package com.calrevo.freedomcareplus.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends files by e-mail through an SMTP server. Server, sender and report recipient come from
 * the "AppPrefs" settings (smtpHost, smtpPort, smtpFrom, smtpReportTo), defaulting to the
 * smtp_* string resources.
 */
public class SSSMail {

    private static final String TAG = "SSSMail";

    private static final String PREFS_NAME = "AppPrefs";
    public static final String PREF_SMTP_HOST = "smtpHost";
    public static final String PREF_SMTP_PORT = "smtpPort";
    public static final String PREF_SMTP_FROM = "smtpFrom";
    public static final String PREF_SMTP_REPORT_TO = "smtpReportTo";

    private static final String SMTP_TIMEOUT_MS = "30000";

    private static SSSMail instance;

    private SSSMail() {
    }

    public static synchronized SSSMail getInstance() {
        if (instance == null) {
            instance = new SSSMail();
        }
        return instance;
    }

    /**
     * Sends a report PDF to the report recipient. Blocks; run it off the main thread.
     */
    public void sendReportViaEmail(String pdfPath, String subject, String text) throws Exception {
        sendMail(pdfPath, subject, text, getSetting(PREF_SMTP_REPORT_TO, R.string.smtp_report_to));
    }

    /**
     * Sends the file at path to the address. With inBackground the mail goes out on a worker
     * thread and this returns at once; failures are only logged either way.
     */
    public void sendFileViaEmail(final String path, final String subject, final String body, final String to, boolean inBackground) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                try {
                    sendMail(path, subject, body, to);
                } catch (Exception e) {
                    Log.e(TAG, "Sending " + path + " to " + to + " failed: " + e.getMessage());
                }
            }
        };
        if (inBackground) {
            new Thread(send, TAG).start();
        } else {
            send.run();
        }
    }

    /**
     * One message with the text as its first part and the file (if any) attached.
     */
    private void sendMail(String path, String subject, String text, String to) throws Exception {
        if (to == null || to.trim().length() == 0) {
            throw new IllegalArgumentException("No recipient address");
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", getSetting(PREF_SMTP_HOST, R.string.smtp_host));
        props.put("mail.smtp.port", getSetting(PREF_SMTP_PORT, R.string.smtp_port));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.connectiontimeout", SMTP_TIMEOUT_MS);
        props.put("mail.smtp.timeout", SMTP_TIMEOUT_MS);
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(getSetting(PREF_SMTP_FROM, R.string.smtp_from)));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject != null ? subject : "");
        message.setSentDate(new Date());

        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text != null ? text : "", "UTF-8");
        multipart.addBodyPart(textPart);
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                throw new java.io.FileNotFoundException(path);
            }
            MimeBodyPart filePart = new MimeBodyPart();
            String type = path.toLowerCase(Locale.US).endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
            filePart.attachFile(file, type, "base64");
            multipart.addBodyPart(filePart);
        }
        message.setContent(multipart);
        Transport.send(message);
        Log.i(TAG, "Mail \"" + subject + "\" sent to " + to);
    }

    /**
     * The stored setting, or the string resource when none is stored.
     */
    private String getSetting(String key, int defaultResId) {
        Context context = MyApplication.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Object value = prefs.getAll().get(key);
        return value != null ? value.toString() : context.getString(defaultResId);
    }
}
