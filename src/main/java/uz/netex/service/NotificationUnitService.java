/*
 * Turns a NotificationUnit event for a tracked object into stored notification records and queued
 * email and SMS messages, driven by the per-object switches held in MobjectNotifications. Callers
 * share one instance from getInstance. The first call to saveByMobjectNotification runs init,
 * which loads subject lines from two properties files and email bodies from separate text files
 * into instance fields. saveByMobjectNotification then branches on the unit's message type and
 * saves the unit once for every enabled channel flag, tagged with that channel's event type. For
 * the email and SMS flags it also fills the matching template with String.format and passes the
 * result to saveEmailOut, which builds an EmailOut row for DBEmail, or to saveSmsOutbound, which
 * hands the text and the object's stored phone number to SmsSenderImpl.
 */
package uz.netex.service;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.common.Config;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.database.helpers.DBEmail;
import uz.netex.database.helpers.DBNotificationUnit;
import uz.netex.database.tables.EmailOut;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.MobjectNotifications;
import uz.netex.dbtables.NotificationUnit;

/**
 * All template text lives in instance fields of the single shared instance, so every caller
 * formats against the same loaded templates. Those fields change only when init runs again.
 */
public class NotificationUnitService {

    private Logger log = Logger.getLogger(NotificationUnitService.class);

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first callers still end up
     * with one object.
     */
    private static NotificationUnitService instance;

    /**
     * Stays null until init has run. saveSmsOutbound dereferences it, and it is reached only from
     * saveByMobjectNotification, which runs init first whenever makeInit is still set.
     */
    private static SmsSenderImpl smsSenderImpl = null;

    private String smppSourceAddress = null;

    /**
     * Prefix joined by plain string concatenation to each body file name in init, so it needs its
     * own trailing separator: "templates/" gives "templates/email.sos.text", while "templates"
     * gives "templatesemail.sos.text". The default empty prefix leaves the bare file names.
     */
    private String emailTemplateFolder = "";

    /**
     * Email templates come in subject and body pairs. Subjects come from email.template.properties
     * and bodies from text files. Both are used as String.format patterns, and the argument
     * positions each template can refer to are set by the matching case in
     * saveByMobjectNotification.
     */
    String emailSosSubject;
    String emailSosText;
    String emailIgnitionOnSubject;
    String emailIgnitionOnText;
    String emailIgnitionOffSubject;
    String emailIgnitionOffText;
    String emailSpeedMinSubject;
    String emailSpeedMinText;
    String emailSpeedMaxSubject;
    String emailSpeedMaxText;
    String emailCommunicationLossSubject;
    String emailCommunicationLossText;
    String emailCommunicationReestablishedSubject;
    String emailCommunicationReestablishedText;
    String emailStaffSubject;
    String emailStaffText;
    String emailStaffEndlessSubject;
    String emailStaffEndlessText;
    String emailStaffDeletedSubject;
    String emailStaffDeletedText;
    String emailStaffDeletedEndlessSubject;
    String emailStaffDeletedEndlessText;
    String emailObjectSettingsSubject;
    String emailObjectSettingsText;
    String emailObjectSettingsDeletedSubject;
    String emailObjectSettingsDeletedText;
    String emailPoiOutSubject;
    String emailPoiOutText;
    String emailPoiInSubject;
    String emailPoiInText;
    String emailZoiOutSubject;
    String emailZoiOutText;
    String emailZoiInSubject;
    String emailZoiInText;
    String emailAudioCallSubject;
    String emailAudioCallText;
    
    /**
     * The door pair is chosen by valueInt: 1 selects the On pair, 0 selects the Off pair, and any
     * other value sends no email.
     */
    String emailDoorOpenOnSubject;
    String emailDoorOpenOnText;
    String emailDoorOpenOffSubject;
    String emailDoorOpenOffText;


    /**
     * SMS templates have no body: the formatted subject is the whole text handed to
     * saveSmsOutbound. A subject that formats to an empty string means no SMS is stored.
     */
    String smsSosSubject;
    String smsIgnitionOnSubject;
    String smsIgnitionOffSubject;
    String smsSpeedMinSubject;
    String smsSpeedMaxSubject;
    String smsCommunicationLossSubject;
    String smsCommunicationReestablishedSubject;
    String smsStaffSubject;
    String smsStaffEndlessSubject;
    String smsStaffDeletedSubject;
    String smsStaffDeletedEndlessSubject;
    String smsObjectSettingsSubject;
    String smsObjectSettingsDeletedSubject;
    String smsPoiOutSubject;
    String smsPoiInSubject;
    String smsZoiOutSubject;
    String smsZoiInSubject;
    String smsAudioCallSubject;
    
    String smsDoorOpenOnSubject;
    String smsDoorOpenOffSubject;


    /**
     * True until init has completed. saveByMobjectNotification checks it on every call so that
     * templates are loaded on first use.
     */
    boolean makeInit = true;


    /**
     * Does nothing. Every template field stays null until init fills it, which is why
     * saveByMobjectNotification runs init before it reads any of them.
     */
    private NotificationUnitService() {

    }

    /**
     * Lazy singleton. Because the method is synchronized, two threads asking at the same moment
     * cannot each create an instance.
     */
    public static synchronized NotificationUnitService getInstance() {
        if (instance == null) {
            instance = new NotificationUnitService();
        }
        return instance;
    }

    /**
     * Reads every template once and then clears makeInit. It can be called again by hand to reload
     * the templates, for example after setEmailTemplateFolder has changed the prefix.
     */
    public void init() {
        /**
         * EMAIL templates
         */

        Config emailConfig = new Config();
        // Both fields are set before the first get call on this object, so any lookup that get
        // performs uses these values.
        emailConfig.properties = null;
        emailConfig.FILE_PATH = "email.template.properties";

        // Logs the JVM working directory before any template is read. This helps when checking
        // where the bare file names below are looked for.
        log.info(System.getProperty("user.dir"));

        // Same three steps for each email template: the subject comes from the properties key with
        // an empty-string default when the key is absent, the body comes from the prefixed file,
        // and the subject is logged with its label glued straight onto the value.
        emailSosSubject = emailConfig.get("email.sos.subject", "");
        emailSosText = Config.getFileAsString(emailTemplateFolder + "email.sos.text");
        log.info("emailSosSubject" + emailSosSubject);
        emailIgnitionOnSubject = emailConfig.get("email.ignition.on.subject", "");
        emailIgnitionOnText = Config.getFileAsString(emailTemplateFolder + "email.ignition.on.text");
        log.info("emailIgnitionOnSubject" + emailIgnitionOnSubject);
        emailIgnitionOffSubject = emailConfig.get("email.ignition.off.subject", "");
        emailIgnitionOffText = Config.getFileAsString(emailTemplateFolder + "email.ignition.off.text");
        log.info("emailIgnitionOffSubject" + emailIgnitionOffSubject);
        emailSpeedMinSubject = emailConfig.get("email.speed.min.subject", "");
        emailSpeedMinText = Config.getFileAsString(emailTemplateFolder + "email.speed.min.text");
        log.info("emailSpeedMinSubject" + emailSpeedMinSubject);
        emailSpeedMaxSubject = emailConfig.get("email.speed.max.subject", "");
        emailSpeedMaxText = Config.getFileAsString(emailTemplateFolder + "email.speed.max.text");
        log.info("emailSpeedMaxSubject" + emailSpeedMaxSubject);
        emailCommunicationLossSubject = emailConfig.get("email.communication.loss.subject", "");
        emailCommunicationLossText = Config.getFileAsString(emailTemplateFolder + "email.communication.loss.text");
        log.info("emailCommunicationLossSubject" + emailCommunicationLossSubject);
        emailCommunicationReestablishedSubject = emailConfig.get("email.communication.reestablished.subject", "");
        emailCommunicationReestablishedText = Config.getFileAsString(emailTemplateFolder + "email.communication.reestablished.text");
        log.info("emailCommunicationReestablishedSubject" + emailCommunicationReestablishedSubject);
        emailStaffSubject = emailConfig.get("email.staff.subject", "");
        emailStaffText = Config.getFileAsString(emailTemplateFolder + "email.staff.text");
        log.info("emailStaffSubject" + emailStaffSubject);
        emailStaffEndlessSubject = emailConfig.get("email.staff.endless.subject", "");
        emailStaffEndlessText = Config.getFileAsString(emailTemplateFolder + "email.staff.endless.text");
        log.info("emailStaffEndlessSubject" + emailStaffEndlessSubject);
        emailStaffDeletedSubject = emailConfig.get("email.staff.deleted.subject", "");
        emailStaffDeletedText = Config.getFileAsString(emailTemplateFolder + "email.staff.deleted.text");
        log.info("emailStaffDeletedSubject" + emailStaffDeletedSubject);
        emailStaffDeletedEndlessSubject = emailConfig.get("email.staff.deleted.endless.subject", "");
        emailStaffDeletedEndlessText = Config.getFileAsString(emailTemplateFolder + "email.staff.deleted.endless.text");
        log.info("emailStaffDeletedEndlessSubject" + emailStaffDeletedEndlessSubject);
        emailObjectSettingsSubject = emailConfig.get("email.object.settings.subject", "");
        emailObjectSettingsText = Config.getFileAsString(emailTemplateFolder + "email.object.settings.text");
        log.info("emailObjectSettingsSubject" + emailObjectSettingsSubject);
        // This subject is read from key email.object.settings.deleted, without the .subject ending
        // that every other email subject key here has, so the properties file must use that exact
        // key.
        emailObjectSettingsDeletedSubject = emailConfig.get("email.object.settings.deleted", "");
        emailObjectSettingsDeletedText = Config.getFileAsString(emailTemplateFolder + "email.object.settings.deleted.text");
        log.info("emailObjectSettingsDeletedSubject" + emailObjectSettingsDeletedSubject);
        emailPoiOutSubject = emailConfig.get("email.poi.out.subject", "");
        emailPoiOutText = Config.getFileAsString(emailTemplateFolder + "email.poi.out.text");
        log.info("emailPoiOutSubject" + emailPoiOutSubject);
        emailPoiInSubject = emailConfig.get("email.poi.in.subject", "");
        emailPoiInText = Config.getFileAsString(emailTemplateFolder + "email.poi.in.text");
        log.info("emailPoiInSubject" + emailPoiInSubject);
        emailZoiOutSubject = emailConfig.get("email.zoi.out.subject", "");
        emailZoiOutText = Config.getFileAsString(emailTemplateFolder + "email.zoi.out.text");
        log.info("emailZoiOutSubject" + emailZoiOutSubject);
        emailZoiInSubject = emailConfig.get("email.zoi.in.subject", "");
        emailZoiInText = Config.getFileAsString(emailTemplateFolder + "email.zoi.in.text");
        log.info("emailZoiInSubject" + emailZoiInSubject);
        emailAudioCallSubject = emailConfig.get("email.audiocall.subject", "");
        emailAudioCallText = Config.getFileAsString(emailTemplateFolder + "email.audiocall.text");
        log.info("email.audiocall.subject" + emailAudioCallSubject);

        emailDoorOpenOnSubject = emailConfig.get("email.dooropen.on.subject", "");
        // The door body files are named with a .subject.text ending, unlike the .text ending of
        // the other bodies, so the files on disk must carry these exact names.
        emailDoorOpenOnText = Config.getFileAsString(emailTemplateFolder + "email.dooropen.on.subject.text");
        log.info("email.dooropen.on.subject" + emailDoorOpenOnSubject);
        emailDoorOpenOffSubject = emailConfig.get("email.dooropen.off.subject", "");
        emailDoorOpenOffText = Config.getFileAsString(emailTemplateFolder + "email.dooropen.off.subject.text");
        log.info("email.dooropen.off.subject" + emailDoorOpenOffSubject);

        /**
         *
         *  SMS templates subjects
         */

        Config smsConfig = new Config();
        // Same setup as the email config, but pointed at the SMS properties file. Every SMS key
        // also falls back to an empty string when it is missing.
        smsConfig.properties = null;
        smsConfig.FILE_PATH = "sms.template.properties";

        smsSosSubject = smsConfig.get("sms.sos.subject", "");
        smsIgnitionOnSubject = smsConfig.get("sms.ignition.on.subject", "");
        smsIgnitionOffSubject = smsConfig.get("sms.ignition.off.subject", "");
        smsSpeedMinSubject = smsConfig.get("sms.speed.min.subject", "");
        smsSpeedMaxSubject = smsConfig.get("sms.speed.max.subject", "");
        smsCommunicationLossSubject = smsConfig.get("sms.communication.loss.subject", "");
        smsCommunicationReestablishedSubject = smsConfig.get("sms.communication.reestablished.subject", "");
        smsStaffSubject = smsConfig.get("sms.staff.subject", "");
        smsStaffEndlessSubject = smsConfig.get("sms.staff.endless.subject", "");
        smsStaffDeletedSubject = smsConfig.get("sms.staff.deleted.subject", "");
        smsStaffDeletedEndlessSubject = smsConfig.get("sms.staff.deleted.endless.subject", "");
        smsObjectSettingsSubject = smsConfig.get("sms.object.settings.subject", "");
        smsObjectSettingsDeletedSubject = smsConfig.get("sms.object.settings.deleted.subject", "");
        smsPoiOutSubject = smsConfig.get("sms.poi.out.subject", "");
        smsPoiInSubject = smsConfig.get("sms.poi.in.subject", "");
        smsZoiOutSubject = smsConfig.get("sms.zoi.out.subject", "");
        smsZoiInSubject = smsConfig.get("sms.zoi.in.subject", "");
        smsAudioCallSubject = smsConfig.get("sms.audiocall.subject", "");


        smsDoorOpenOnSubject = smsConfig.get("sms.dooropen.on.subject", "");
        smsDoorOpenOffSubject = smsConfig.get("sms.dooropen.off.subject", "");

        // A fresh sender is made on every init run and replaces any earlier one, since the field
        // is static.
        smsSenderImpl = new SmsSenderImpl();

        // Cleared only after every template has been read. If anything above throws, the flag
        // stays true and the next saveByMobjectNotification call runs init again.
        makeInit = false;
    }

    public String getEmailTemplateFolder() {
        return emailTemplateFolder;
    }

    /**
     * The prefix is read only inside init, so it must be set before the first
     * saveByMobjectNotification call, or be followed by an explicit init, to affect the body file
     * paths.
     */
    public void setEmailTemplateFolder(String emailTemplateFolder) {
        this.emailTemplateFolder = emailTemplateFolder;
    }

    /**
     * Synchronized on the singleton, so two events never run init or mutate units at the same
     * time. The caller's unit is changed in place: its event type ends up as the last enabled
     * channel's type. Formatting and sending failures are logged here or in the helpers and never
     * thrown back to the caller.
     */
    public synchronized void saveByMobjectNotification(NotificationUnit notificationUnit, GPSTrackPoint trackPoint) {

        // Lazy load of templates and sender on first use. A failed init leaves makeInit set, so
        // the load is retried on the next event.
        if (makeInit) {
            this.init();
        }


        // A null unit, or one without an object id, is dropped silently: no record, email or SMS
        // is produced.
        if (notificationUnit != null && notificationUnit.getMobjectId() != null) {

            Long mobjectId = notificationUnit.getMobjectId();

            // The per-object switches decide which channels fire. If none are stored for this
            // object, the check further down skips the whole switch.
            MobjectNotifications mobjectNotifications = CoreMobjectNotifications.getInstance().getByMobject(mobjectId);

            // Looked up only for the display name and, in the online case, its online-time value.
            // A missing object does not stop the notification.
            MobjectBig mobjectBig = CoreMobjectBig.getInstance().getById(mobjectId);

            // Shared across all branches of the switch. The SMS branch overwrites the subject left
            // by the email branch, and every formatting path assigns its own values before use.
            String messageSubject = "";
            String messageText = "";

            // Fallback name passed to the templates when the object itself is not found in
            // CoreMobjectBig.
            String objectName = "< noname >";

            if(mobjectBig != null){
                objectName = mobjectBig.getName();
            }

            // Without stored switches for the object, no notification record is saved and no
            // message is queued.
            if (mobjectNotifications != null) {
                // event types: 1..5 are the u/s/n/e(mail)/m(sms) notification channels
                switch (notificationUnit.getMessageType()) {

                    // Every case checks the flags in the same order: u, s, n, e, m. Each flag is a
                    // Boolean wrapper, and a null value counts as switched off.
                    case NotificationUnit.MESSAGE_TYPE_POI:
                        if (mobjectNotifications.isuPoi() != null && mobjectNotifications.isuPoi()) {
                            // The event type is set on the same object just before each save, so
                            // each saveNotification call carries the type of the flag that
                            // triggered it.
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issPoi() != null && mobjectNotifications.issPoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnPoi() != null && mobjectNotifications.isnPoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        // The record is saved before the template is chosen, so the email-type
                        // record exists even when valueInt matches no template and no email is
                        // queued.
                        if (mobjectNotifications.isePoi() != null && mobjectNotifications.isePoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            String templateText = null;

                            // valueInt picks the direction: 1 selects the In templates and 2 the
                            // Out templates. Any other value, such as 0, leaves templateSubject
                            // null, so no email is built.
                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = emailPoiInSubject;
                                templateText = emailPoiInText;
                            } else if (notificationUnit.getValueInt() == 2) {
                                templateSubject = emailPoiOutSubject;
                                templateText = emailPoiOutText;
                            }
                            if (templateSubject != null) {
                                try {
                                    // The subject gets three positional arguments: %1 object name,
                                    // %2 track-point time, %3 valueStr. String.format ignores
                                    // arguments beyond those the pattern uses, but a pattern
                                    // asking for more throws and lands in the catch below.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr());
                                    // The body gets six arguments: name, time, valueStr, latitude,
                                    // longitude, and valueStr again at position 6, so a template
                                    // can refer to it by either index.
                                    messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),notificationUnit.getValueStr());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    messageText = "";
                                    log.error("Email generation for POI");
                                    e.printStackTrace();
                                }

                                saveEmailOut(notificationUnit, messageSubject, messageText);
                            }
                        }

                        // SMS channel: the record is saved first, then the same 1 (In) and 2 (Out)
                        // valueInt mapping picks the SMS subject template.
                        if (mobjectNotifications.ismPoi() != null && mobjectNotifications.ismPoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsPoiInSubject;
                            } else if (notificationUnit.getValueInt() == 2) {
                                templateSubject = smsPoiOutSubject;
                            }

                            if (templateSubject != null) {
                                //(String objectName, Timestamp tpTime,String poiName);
                                try {
                                    // Only the three subject arguments are passed. If formatting
                                    // fails, the empty string below makes saveSmsOutbound skip the
                                    // SMS.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    log.error("SMS generation for POI");
                                }
                                saveSmsOutbound(notificationUnit, messageSubject);
                            }
                        }

                        break;

                    // Zone events follow the POI flow exactly, with the zone template set and the
                    // same mapping of valueInt 1 to In and 2 to Out.
                    case NotificationUnit.MESSAGE_TYPE_ZOI:

                        if (mobjectNotifications.isuZoi() != null && mobjectNotifications.isuZoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issZoi() != null && mobjectNotifications.issZoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnZoi() != null && mobjectNotifications.isnZoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseZoi() != null && mobjectNotifications.iseZoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            String templateText = null;

                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = emailZoiInSubject;
                                templateText = emailZoiInText;
                            } else if (notificationUnit.getValueInt() == 2) {
                                templateSubject = emailZoiOutSubject;
                                templateText = emailZoiOutText;
                            }
                            if (templateSubject != null) {
                                try {
                                    // Same argument layout as the POI email: the subject gets
                                    // name, time and valueStr; the body adds latitude and
                                    // longitude and repeats valueStr at position 6.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr());
                                    messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),notificationUnit.getValueStr());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    messageText = "";
                                    log.error("Email generation for ZOI");
                                    e.printStackTrace();
                                }

                                saveEmailOut(notificationUnit, messageSubject, messageText);
                            }
                        }

                        if (mobjectNotifications.ismZoi() != null && mobjectNotifications.ismZoi()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsZoiInSubject;
                            } else if (notificationUnit.getValueInt() == 2) {
                                templateSubject = smsZoiOutSubject;
                            }

                            if (templateSubject != null) {
                                try {
                                    // An SMS that fails to format becomes empty and is then
                                    // dropped by the length check in saveSmsOutbound.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    log.error("SMS generation for ZOI");
                                    e.printStackTrace();
                                }
                                saveSmsOutbound(notificationUnit, messageSubject);
                            }
                        }
                        break;

                    // Speed events use a single template per channel, with no valueInt direction
                    // check and no null check on the template. The fields hold whatever init read,
                    // with an empty-string default.
                    case NotificationUnit.MESSAGE_TYPE_SPEED_MIN:

                        if (mobjectNotifications.isuSpeedMin() != null && mobjectNotifications.isuSpeedMin()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issSpeedMin() != null && mobjectNotifications.issSpeedMin()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnSpeedMin() != null && mobjectNotifications.isnSpeedMin()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseSpeedMin() != null && mobjectNotifications.iseSpeedMin()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            try {
                                // The subject gets valueLong at position 3. The body keeps that
                                // position and adds latitude (4), longitude (5) and valueInt (6).
                                messageSubject = String.format(emailSpeedMinSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong());
                                messageText = String.format(emailSpeedMinText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),notificationUnit.getValueInt());
                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for spped min");
                                e.printStackTrace();
                            }

                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }

                        if (mobjectNotifications.ismSpeedMin() != null && mobjectNotifications.ismSpeedMin()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            try {
                                // The SMS uses the same three subject arguments as the email, with
                                // valueLong at position 3.
                                messageSubject = String.format(smsSpeedMinSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for spped min");
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }

                        break;

                    // Mirrors the minimum-speed case, using the maximum-speed templates with the
                    // same argument layout.
                    case NotificationUnit.MESSAGE_TYPE_SPEED_MAX:

                        if (mobjectNotifications.isuSpeedMax() != null && mobjectNotifications.isuSpeedMax()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issSpeedMax() != null && mobjectNotifications.issSpeedMax()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnSpeedMax() != null && mobjectNotifications.isnSpeedMax()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseSpeedMax() != null && mobjectNotifications.iseSpeedMax()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            try {
                                messageSubject = String.format(emailSpeedMaxSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong());
                                messageText = String.format(emailSpeedMaxText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),notificationUnit.getValueInt());
                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for Speed max");
                                e.printStackTrace();
                            }

                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }

                        if (mobjectNotifications.ismSpeedMax() != null && mobjectNotifications.ismSpeedMax()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            try {
                                messageSubject = String.format(smsSpeedMaxSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for Speed max");
                                e.printStackTrace();
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }
                        break;

                    // SOS has one template per channel and no direction check.
                    case NotificationUnit.MESSAGE_TYPE_SOS_BUTTON:

                        if (mobjectNotifications.isuSos() != null && mobjectNotifications.isuSos()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issSos() != null && mobjectNotifications.issSos()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnSos() != null && mobjectNotifications.isnSos()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseSos() != null && mobjectNotifications.iseSos()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                            try {
                                // The SOS email subject gets only the name (%1) and the time (%2).
                                // The body adds valueLong, latitude and longitude at positions 3
                                // to 5.
                                messageSubject = String.format(emailSosSubject, objectName, notificationUnit.getTpTime());

                                messageText = String.format(emailSosText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong(),notificationUnit.getLatitude(),notificationUnit.getLongitude());
                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for SOS Button");
                                e.printStackTrace();
                            }

                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }

                        if (mobjectNotifications.ismSos() != null && mobjectNotifications.ismSos()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            try {
                                // Unlike the email subject, the SOS SMS gets five arguments, so
                                // its template may include the coordinates at positions 4 and 5.
                                messageSubject = String.format(smsSosSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong(),
                                        notificationUnit.getLatitude(),notificationUnit.getLongitude());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for SOS Button");
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }
                        break;

                    // Both engine message types share one case. The message type is not consulted
                    // below: valueInt 1 selects the On templates and 0 the Off templates, and any
                    // other value sends neither email nor SMS.
                    case NotificationUnit.MESSAGE_TYPE_ENGINE_ON:
                    case NotificationUnit.MESSAGE_TYPE_ENGINE_OFF:

                        if (mobjectNotifications.isuEngine() != null && mobjectNotifications.isuEngine()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issEngine() != null && mobjectNotifications.issEngine()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnEngine() != null && mobjectNotifications.isnEngine()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseEngine() != null && mobjectNotifications.iseEngine()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            String templateText = null;

                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = emailIgnitionOnSubject;
                                templateText = emailIgnitionOnText;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = emailIgnitionOffSubject;
                                templateText = emailIgnitionOffText;
                            }
                            if (templateSubject != null) {
                                try {
                                    // The empty string fills position 3, so latitude and longitude
                                    // sit at positions 4 and 5 as in the other body layouts.
                                    // Subject and body receive the same five arguments.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(),"",notificationUnit.getLatitude(),notificationUnit.getLongitude());
                                    messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), "",notificationUnit.getLatitude(),notificationUnit.getLongitude());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    messageText = "";
                                    log.error("Email generation for Engine On");
                                    e.printStackTrace();
                                }

                                saveEmailOut(notificationUnit, messageSubject, messageText);
                            }
                        }

                        if (mobjectNotifications.ismEngine() != null && mobjectNotifications.ismEngine()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsIgnitionOnSubject;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = smsIgnitionOffSubject;
                            }

                            if (templateSubject != null) {
                                try {
                                    // The engine SMS gets only the name and the time, so its
                                    // template can use no more than %1 and %2.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    log.error("SMS generation for Engine On");
                                }
                                saveSmsOutbound(notificationUnit, messageSubject);
                            }
                        }

                        break;


                    // Both online message types share one case. The direction comes from valueInt:
                    // 1 selects the reestablished templates and 0 the loss templates.
                    case NotificationUnit.MESSAGE_TYPE_ONLINE_OFF:
                    case NotificationUnit.MESSAGE_TYPE_ONLINE_ON:

                        if (mobjectNotifications.isuOnline() != null && mobjectNotifications.isuOnline()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issOnline() != null && mobjectNotifications.issOnline()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnOnline() != null && mobjectNotifications.isnOnline()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseOnline() != null && mobjectNotifications.iseOnline()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            // These start as empty strings, not null, and there is no null check
                            // after. For a valueInt other than 0 or 1, both formats yield empty
                            // strings, an empty email is still queued, and the SMS is skipped by
                            // its length check.
                            String templateSubject = "";
                            String templateText = "";

                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = emailCommunicationReestablishedSubject;
                                templateText = emailCommunicationReestablishedText;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = emailCommunicationLossSubject;
                                templateText = emailCommunicationLossText;
                            }

                            try {
                                // The subject gets valueTime at position 3, unlike most other
                                // subjects, which carry a value string or number there.
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueTime());

                                // Defaults to 0 when the object or its online time is missing, so
                                // the template always receives a number at position 6.
                                Long onlineTimeInterval = 0L;

                                if(mobjectBig != null && mobjectBig.getOnlineTime() != null){
                                    onlineTimeInterval = mobjectBig.getOnlineTime();
                                }
                                // Body positions: 3 valueLong, 4 latitude, 5 longitude, 6 online
                                // interval, 7 valueTime.
                                messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueLong(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),onlineTimeInterval, notificationUnit.getValueTime());

                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for online");
                                e.printStackTrace();
                            }
                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }
                        if (mobjectNotifications.ismOnline() != null && mobjectNotifications.ismOnline()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = "";

                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsCommunicationReestablishedSubject;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = smsCommunicationLossSubject;
                            }

                            Long onlineTimeInterval = 0L;

                            if(mobjectBig != null && mobjectBig.getOnlineTime() != null){
                                onlineTimeInterval = mobjectBig.getOnlineTime();
                            }

                            try {

                                // The online SMS receives the same seven arguments in the same
                                // positions as the email body, so one position scheme serves both
                                // templates.
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(),notificationUnit.getValueLong(),notificationUnit.getLatitude(),notificationUnit.getLongitude(),onlineTimeInterval, notificationUnit.getValueTime());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for online...");
                                e.printStackTrace();
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }

                        break;

                    // Audio calls have a single template per channel and no direction. The email
                    // subject and body both receive only the name and the time.
                    case NotificationUnit.MESSAGE_TYPE_AUDIO_CALL:

                        if (mobjectNotifications.isuAudioCall() != null && mobjectNotifications.isuAudioCall()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issAudioCall() != null && mobjectNotifications.issAudioCall()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnAudioCall() != null && mobjectNotifications.isnAudioCall()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseAudioCall() != null && mobjectNotifications.iseAudioCall()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = emailAudioCallSubject;
                            String templateText = emailAudioCallText;

                            // Skips the email when the subject field is null. The body is
                            // formatted without its own check, and a failure there lands in the
                            // catch.
                            if (templateSubject != null) {
                                try {
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime());
                                    messageText = String.format(templateText, objectName, notificationUnit.getTpTime());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    messageText = "";
                                    log.error("Email generation for AUDIO CALL");
                                    e.printStackTrace();
                                }

                                saveEmailOut(notificationUnit, messageSubject, messageText);
                            }
                        }

                        if (mobjectNotifications.ismAudioCall() != null && mobjectNotifications.ismAudioCall()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = smsAudioCallSubject;
                            if (templateSubject != null) {
                                try {
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    log.error("SMS generation for AUDIO CALL");
                                }
                                saveSmsOutbound(notificationUnit, messageSubject);
                            }
                        }
                        break;

                    // Both door message types share this case and the doorOpen flags. As with the
                    // engine, valueInt 1 or 0 picks the template, and any other value sends
                    // nothing.
                    case NotificationUnit.MESSAGE_TYPE_DOOR_OPENED:
                    case NotificationUnit.MESSAGE_TYPE_DOOR_CLOSED:

                        if (mobjectNotifications.isuDoorOpen() != null && mobjectNotifications.isuDoorOpen()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issDoorOpen() != null && mobjectNotifications.issDoorOpen()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnDoorOpen() != null && mobjectNotifications.isnDoorOpen()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseDoorOpen() != null && mobjectNotifications.iseDoorOpen()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            String templateText = null;

                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = emailDoorOpenOnSubject;
                                templateText = emailDoorOpenOnText;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = emailDoorOpenOffSubject;
                                templateText = emailDoorOpenOffText;
                            }
                            if (templateSubject != null) {
                                try {
                                    // Door templates receive only the name (%1) and the time (%2),
                                    // for both subject and body.
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime());
                                    messageText = String.format(templateText, objectName, notificationUnit.getTpTime());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    messageText = "";
                                    log.error("Email generation for DOOR OPEN");
                                    e.printStackTrace();
                                }

                                saveEmailOut(notificationUnit, messageSubject, messageText);
                            }
                        }

                        if (mobjectNotifications.ismDoorOpen() != null && mobjectNotifications.ismDoorOpen()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = null;
                            if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsDoorOpenOnSubject;
                            } else if (notificationUnit.getValueInt() == 0) {
                                templateSubject = smsDoorOpenOffSubject;
                            }

                            if (templateSubject != null) {
                                try {
                                    messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime());
                                } catch (Exception e) {
                                    messageSubject = "";
                                    log.error("SMS generation for DOOR OPEN");
                                }
                                saveSmsOutbound(notificationUnit, messageSubject);
                            }
                        }

                        break;

                    // Staff edit and staff delete share the staff flags. Only the email and SMS
                    // branches tell them apart.
                    case NotificationUnit.MESSAGE_TYPE_STAFF_EDIT:
                    case NotificationUnit.MESSAGE_TYPE_STAFF_DELETE:

                        if (mobjectNotifications.isuStaff() != null && mobjectNotifications.isuStaff()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issStaff() != null && mobjectNotifications.issStaff()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnStaff() != null && mobjectNotifications.isnStaff()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseStaff() != null && mobjectNotifications.iseStaff()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            // Starts from the edit template and overrides it. Traces: STAFF_EDIT
                            // with valueInt 0 keeps the staff template; STAFF_EDIT with valueInt 1
                            // uses endless; STAFF_DELETE with valueInt 0 uses deleted;
                            // STAFF_DELETE with valueInt 1 uses deleted-endless.
                            String templateSubject = emailStaffSubject;
                            String templateText = emailStaffText;

                            if (notificationUnit.getMessageType() == NotificationUnit.MESSAGE_TYPE_STAFF_DELETE) {
                                templateSubject = emailStaffDeletedSubject;
                                templateText = emailStaffDeletedText;
                                if (notificationUnit.getValueInt() == 1) {
                                    templateSubject = emailStaffDeletedEndlessSubject;
                                    templateText = emailStaffDeletedEndlessText;
                                }

                            } else {
                                if (notificationUnit.getValueInt() == 1) {
                                    templateSubject = emailStaffEndlessSubject;
                                    templateText = emailStaffEndlessText;
                                }
                            }
                            // The subject gets valueStr at 3, valueTime at 4 and valueTime2 at 5.
                            // The body inserts latitude and longitude at 4 and 5, which moves the
                            // two times to positions 6 and 7.
                            try {
                                //(String objectName, Timestamp tpTime,String driverName, double latitude, double longitude,Timestamp valueTimeStart,Timestamp valueTimeEnd)
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr(), notificationUnit.getValueTime(), notificationUnit.getValueTime2());
                                messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr(), notificationUnit.getLatitude(), notificationUnit.getLongitude(), notificationUnit.getValueTime(), notificationUnit.getValueTime2());
                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for staff");
                                e.printStackTrace();
                            }

                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }


                        if (mobjectNotifications.ismStaff() != null && mobjectNotifications.ismStaff()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            // Same choice as for email: 1001 the deleted templates, valueInt 1
                            // the endless variant.
                            String templateSubject = smsStaffSubject;
                            if (notificationUnit.getMessageType() == NotificationUnit.MESSAGE_TYPE_STAFF_DELETE) {
                                templateSubject = notificationUnit.getValueInt() == 1 ? smsStaffDeletedEndlessSubject : smsStaffDeletedSubject;
                            } else if (notificationUnit.getValueInt() == 1) {
                                templateSubject = smsStaffEndlessSubject;
                            }

                            try {
                                //(String objectName, Timestamp tpTime,String driverName,java.sql.Timestamp valueTimeStart,java.sql.Timestamp valueTimeEnd)
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr(), notificationUnit.getValueTime(), notificationUnit.getValueTime2());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for SMS STAFF EDIT...");
                                e.printStackTrace();
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }

                        break;

                    // Object edit and delete share the settings flags. The message type matters
                    // only when the email and SMS templates are chosen.
                    case NotificationUnit.MESSAGE_TYPE_MOBJECT_EDIT:
                    // Type 2001 switches the email and the SMS to the deleted templates.
                    case NotificationUnit.MESSAGE_TYPE_MOBJECT_DELETE:

                        if (mobjectNotifications.isuSettings() != null && mobjectNotifications.isuSettings()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_UVEDOMLENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.issSettings() != null && mobjectNotifications.issSettings()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SOBITIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.isnSettings() != null && mobjectNotifications.isnSettings()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_NARUSHENIYE);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);
                        }

                        if (mobjectNotifications.iseSettings() != null && mobjectNotifications.iseSettings()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_EMAIL);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            // Starts from the settings template. The delete type swaps in the
                            // deleted pair, whose subject came from the key without the .subject
                            // ending.
                            String templateSubject = emailObjectSettingsSubject;
                            String templateText = emailObjectSettingsText;
                            if (notificationUnit.getMessageType() == NotificationUnit.MESSAGE_TYPE_MOBJECT_DELETE) {
                                templateSubject = emailObjectSettingsDeletedSubject;
                                templateText = emailObjectSettingsDeletedText;
                            }

                            // The subject gets valueStr2, valueStr3 and valueStr4 at positions 3
                            // to 5. The body inserts latitude and longitude at 4 and 5, which
                            // moves valueStr3 and valueStr4 to 6 and 7.
                            try {
                                //(String objectName, Timestamp tpTime,String groupName, double latitude, double longitude,String newGroupName,String operation)
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr2(), notificationUnit.getValueStr3(), notificationUnit.getValueStr4());
                                messageText = String.format(templateText, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr2(), notificationUnit.getLatitude(), notificationUnit.getLongitude(), notificationUnit.getValueStr3(), notificationUnit.getValueStr4());
                            } catch (Exception e) {
                                messageSubject = "";
                                messageText = "";
                                log.error("Email generation for mobject");
                                e.printStackTrace();
                            }

                            saveEmailOut(notificationUnit, messageSubject, messageText);
                        }


                        if (mobjectNotifications.ismSettings() != null && mobjectNotifications.ismSettings()) {
                            notificationUnit.setEventType(NotificationUnit.EVENT_TYPE_SMS);
                            DBNotificationUnit.getInstance().saveNotification(notificationUnit);

                            String templateSubject = smsObjectSettingsSubject;

                            if (notificationUnit.getMessageType() == NotificationUnit.MESSAGE_TYPE_MOBJECT_DELETE) {
                                templateSubject = smsObjectSettingsDeletedSubject;
                            }
                            // The SMS receives four arguments: name, time, valueStr2 and
                            // valueStr3. valueStr4 is not passed, so an SMS template cannot refer
                            // to position 5.
                            try {
                                //(String objectName, Timestamp tpTime,String groupName,String operation)
                                messageSubject = String.format(templateSubject, objectName, notificationUnit.getTpTime(), notificationUnit.getValueStr2(), notificationUnit.getValueStr3());
                            } catch (Exception e) {
                                messageSubject = "";
                                log.error("SMS generation for SMS MOBJECT EDIT...");
                                e.printStackTrace();
                            }
                            saveSmsOutbound(notificationUnit, messageSubject);
                        }

                        break;

                    // Message types not listed above save no record and queue no message, even
                    // when the object has switches stored.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Queues one SMS for the unit's object. The text is the already formatted subject, and the
     * destination is the phone number stored in the object's notification settings.
     */
    private void saveSmsOutbound(NotificationUnit notificationUnit, String message) {
        // An empty message, such as the one left after a formatting failure, is dropped here, so
        // no blank SMS is stored.
        if (notificationUnit != null && message != null && message.length() > 0) {
            //check GpsUnit
            GpsUnitBig gpsUnitBig = null;
            if (notificationUnit.getGpsunitId() != null) {
                gpsUnitBig = CoreGpsUnitBig.getInstance().getById(notificationUnit.getGpsunitId());
            } else {
                if (notificationUnit.getMobjectId() != null) {
                    MobjectBig mobjectBig = CoreMobjectBig.getInstance().getById(notificationUnit.getMobjectId());
                    if (mobjectBig != null && mobjectBig.getGpsUnitBig() != null) {
                        gpsUnitBig = mobjectBig.getGpsUnitBig();
                    }
                }
            }


            // Looks the settings up again by object id rather than taking them from the caller.
            // This method only needs the unit.
            MobjectNotifications mobjectNotifications = null;
            if (notificationUnit.getMobjectId() != null) {
                mobjectNotifications = CoreMobjectNotifications.getInstance().getByMobject(notificationUnit.getMobjectId());
            }

            String phoneNumber = null;
            if (mobjectNotifications != null) {
                phoneNumber = mobjectNotifications.getPhoneNumber();
            }

            // A missing phone number drops the SMS without any log entry.
            if (phoneNumber != null) {
                try {
                    // The unit's gpsunitId is passed through unchanged and may be null. The object
                    // id is never null here, because every caller has already checked it.
                    smsSenderImpl.saveSmsToDb(message, phoneNumber, notificationUnit.getMobjectId(), notificationUnit.getGpsunitId());
                } catch (Exception e) {
                    // Failures are logged without the exception details and are not rethrown, so
                    // the caller carries on with its remaining channels.
                    log.error("Erro in saveSmsOutbound");
                }
            }
        }
    }

    /**
     * Builds one outgoing email row for the unit's object and persists it through DBEmail. The
     * recipient comes from the mail address stored in the object's notification settings.
     */
    private void saveEmailOut(NotificationUnit notificationUnit, String messageSubject, String messageBody) {
        // Only null is rejected. Empty subject and body strings, as produced by a failed format,
        // still continue.
        if (notificationUnit != null && messageSubject != null && messageBody != null) {

            MobjectNotifications mobjectNotifications = null;
            if (notificationUnit.getMobjectId() != null) {
                mobjectNotifications = CoreMobjectNotifications.getInstance().getByMobject(notificationUnit.getMobjectId());
            }
            String toEmail = null;
            if (mobjectNotifications != null) {
                toEmail = mobjectNotifications.getMail();
            }

            if (toEmail != null && toEmail.length() > 4) {
                try {
                    EmailOut emailOut = new EmailOut();
                    emailOut.setToEmail(toEmail);
                    emailOut.setSubject(messageSubject);
                    emailOut.setMessage(messageBody);
                    emailOut.setMobjectId(notificationUnit.getMobjectId());
                    emailOut.setGpsunitId(notificationUnit.getGpsunitId());
                    emailOut.setStatus("A");
                    // The registration time is when the email is queued, not the event time. The
                    // event time appears only inside the formatted texts.
                    emailOut.setRegDate(new Timestamp(System.currentTimeMillis()));

                    // Any exception from building or saving the row is caught below and logged
                    // without its details, and the caller goes on to the SMS branch.
                    DBEmail.getInstance().saveEmailOut(emailOut);

                } catch (Exception e) {
                    log.error("Error in outgoing Email");
                }
            }
        }
    }
}
