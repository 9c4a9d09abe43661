/*
 * Holds one row of per-mobject notification settings as a mutable bean with no logic of its own.
 * Every field is boxed and starts null, and the getters return the stored value unchanged. The
 * fields fall into general switches, the two speed limits, the e-mail and SMS targets, and five
 * channel groups of eleven event flags each; only the u group also keeps a sound and colour per
 * event. A caller fills the bean through the setters one by one, and nothing here ties one field
 * to another.
 */
package uz.netex.dbtables;

/**
 * Notification settings of one mobject (uzgps_mobject_notifications). For each event (POI, ZOI,
 * minimum and maximum speed, SOS, engine, online, staff, settings, audio call, door open) a flag
 * per channel: u = user notification (with sound and colour), s = event (sobitiye), n = violation
 * (narusheniye), e = e-mail to mail, m = SMS to phoneNumber. A null flag means not set.
 */
public class MobjectNotifications {
    /**
     * Keys of this row and of its mobject, null until set.
     */
    private Long id = null;
    private Long mobjectId = null;
    private Boolean panicButton = null;
    /**
     * Speed limits in km/h for the speed events 300 (below speedMin) and 400 (above speedMax).
     */
    private Integer speedMin = null;
    /**
     * Upper limit for event 400. It is set and read apart from speedMin, so nothing here keeps the
     * two in order or rejects a negative value.
     */
    private Integer speedMax = null;
    /**
     * General switches for the channels and for registering events and violations; each is a
     * nullable Boolean that this class only lets callers set.
     */
    private Boolean sendSms = null;
    private Boolean sendMail = null;
    private Boolean popUpWindow = null;
    private Boolean nPopUpWindow = null;
    private Boolean registerDatabase = null;
    private Boolean registerDatabaseViolation = null;
    /**
     * Stored as given with no check of the format; a true e or m flag does not ensure these are
     * set.
     */
    private String mail = null;
    private String phoneNumber = null;
    /**
     * Each u event has a flag, a sound number and a colour string, in that order, for the events
     * Poi, Zoi, SpeedMin, SpeedMax, Sos, Engine, Online, Staff, AudioCall and DoorOpen.
     */
    private Boolean uPoi = null;
    private Integer uPoiSound = null;
    private String uPoiColor = null;
    private Boolean uZoi = null;
    private Integer uZoiSound = null;
    private String uZoiColor = null;
    private Boolean uSpeedMin = null;
    private Integer uSpeedMinSound = null;
    private String uSpeedMinColor = null;
    private Boolean uSpeedMax = null;
    private Integer uSpeedMaxSound = null;
    private String uSpeedMaxColor = null;
    private Boolean uSos = null;
    private Integer uSosSound = null;
    private String uSosColor = null;
    private Boolean uEngine = null;
    private Integer uEngineSound = null;
    private String uEngineColor = null;
    private Boolean uOnline = null;
    private Integer uOnlineSound = null;
    private String uOnlineColor = null;
    private Boolean uStaff = null;
    private Integer uStaffSound = null;
    private String uStaffColor = null;
    /**
     * Settings is the one u event with a flag but no sound or colour field.
     */
    private Boolean uSettings = null;
    private Boolean uAudioCall = null;
    private Integer uAudioCallSound = null;
    private String uAudioCallColor = null;
    private Boolean uDoorOpen = null;
    private Integer uDoorOpenSound = null;
    private String uDoorOpenColor = null;
    /**
     * The s, n, e and m groups hold just a flag for each of the same eleven events, in the same
     * order as the u group, so a new event means one new field per group.
     */
    private Boolean sPoi = null;
    private Boolean sZoi = null;
    private Boolean sSpeedMin = null;
    private Boolean sSpeedMax = null;
    private Boolean sSos = null;
    private Boolean sEngine = null;
    private Boolean sOnline = null;
    private Boolean sStaff = null;
    private Boolean sSettings = null;
    private Boolean sAudioCall = null;
    private Boolean sDoorOpen = null;
    private Boolean nPoi = null;
    private Boolean nZoi = null;
    private Boolean nSpeedMin = null;
    private Boolean nSpeedMax = null;
    private Boolean nSos = null;
    private Boolean nEngine = null;
    private Boolean nOnline = null;
    private Boolean nStaff = null;
    private Boolean nSettings = null;
    private Boolean nAudioCall = null;
    private Boolean nDoorOpen = null;
    private Boolean ePoi = null;
    private Boolean eZoi = null;
    private Boolean eSpeedMin = null;
    private Boolean eSpeedMax = null;
    private Boolean eSos = null;
    private Boolean eEngine = null;
    private Boolean eOnline = null;
    private Boolean eStaff = null;
    private Boolean eSettings = null;
    private Boolean eAudioCall = null;
    private Boolean eDoorOpen = null;
    private Boolean mPoi = null;
    private Boolean mZoi = null;
    private Boolean mSpeedMin = null;
    private Boolean mSpeedMax = null;
    private Boolean mSos = null;
    private Boolean mEngine = null;
    private Boolean mOnline = null;
    private Boolean mStaff = null;
    private Boolean mSettings = null;
    private Boolean mAudioCall = null;
    /**
     * Last of the fifty-five event flags, eleven events in each of five channels; with the ten
     * sound and ten colour fields of the u group they make up most of the class.
     */
    private Boolean mDoorOpen = null;
    private String status = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public void setPanicButton(Boolean panicButton) {
        this.panicButton = panicButton;
    }

    /**
     * Returns the boxed limit, which is null when not set; unboxing that null into an int throws
     * NullPointerException.
     */
    public Integer getSpeedMin() {
        return speedMin;
    }

    /**
     * Stores the value as given with no range check, so 0 or a negative limit is accepted.
     */
    public void setSpeedMin(Integer speedMin) {
        this.speedMin = speedMin;
    }

    public Integer getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(Integer speedMax) {
        this.speedMax = speedMax;
    }

    public void setSendSms(Boolean sendSms) {
        this.sendSms = sendSms;
    }

    public void setSendMail(Boolean sendMail) {
        this.sendMail = sendMail;
    }

    public void setPopUpWindow(Boolean popUpWindow) {
        this.popUpWindow = popUpWindow;
    }

    /**
     * nPopUpWindow is a separate switch from popUpWindow; the two are stored independently.
     */
    public void setnPopUpWindow(Boolean nPopUpWindow) {
        this.nPopUpWindow = nPopUpWindow;
    }

    public void setRegisterDatabase(Boolean registerDatabase) {
        this.registerDatabase = registerDatabase;
    }

    public void setRegisterDatabaseViolation(Boolean registerDatabaseViolation) {
        this.registerDatabaseViolation = registerDatabaseViolation;
    }

    /**
     * May be null even when e flags are true, since the flags and the address are set separately.
     */
    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * As with mail, this may be null while m flags are true.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the stored Boolean as is: TRUE, FALSE or null. For a null flag, if (n.isuPoi())
     * throws NullPointerException on unboxing, while Boolean.TRUE.equals(n.isuPoi()) yields false.
     */
    public Boolean isuPoi() {
        return uPoi;
    }

    /**
     * Keeps the reference given; passing null returns the flag to not set.
     */
    public void setuPoi(Boolean uPoi) {
        this.uPoi = uPoi;
    }

    /**
     * The sound number is stored as given, with no range check.
     */
    public void setuPoiSound(Integer uPoiSound) {
        this.uPoiSound = uPoiSound;
    }

    /**
     * The colour string is stored as given; its format is not checked here.
     */
    public void setuPoiColor(String uPoiColor) {
        this.uPoiColor = uPoiColor;
    }

    public Boolean isuZoi() {
        return uZoi;
    }

    public void setuZoi(Boolean uZoi) {
        this.uZoi = uZoi;
    }

    public void setuZoiSound(Integer uZoiSound) {
        this.uZoiSound = uZoiSound;
    }

    public void setuZoiColor(String uZoiColor) {
        this.uZoiColor = uZoiColor;
    }

    /**
     * Flag for the event checked against speedMin; the limit itself is read from getSpeedMin.
     */
    public Boolean isuSpeedMin() {
        return uSpeedMin;
    }

    public void setuSpeedMin(Boolean uSpeedMin) {
        this.uSpeedMin = uSpeedMin;
    }

    /**
     * Sound numbers of different events are independent, so two events may share a sound.
     */
    public void setuSpeedMinSound(Integer uSpeedMinSound) {
        this.uSpeedMinSound = uSpeedMinSound;
    }

    /**
     * Colours work the same way: each event keeps its own string, and two events may hold the same
     * one.
     */
    public void setuSpeedMinColor(String uSpeedMinColor) {
        this.uSpeedMinColor = uSpeedMinColor;
    }

    /**
     * Flag for the event checked against speedMax; the limit itself is read from getSpeedMax.
     */
    public Boolean isuSpeedMax() {
        return uSpeedMax;
    }

    /**
     * Turning this flag on does not set speedMax; if the limit stays null, code comparing speeds
     * against it has to deal with that.
     */
    public void setuSpeedMax(Boolean uSpeedMax) {
        this.uSpeedMax = uSpeedMax;
    }

    public void setuSpeedMaxSound(Integer uSpeedMaxSound) {
        this.uSpeedMaxSound = uSpeedMaxSound;
    }

    public void setuSpeedMaxColor(String uSpeedMaxColor) {
        this.uSpeedMaxColor = uSpeedMaxColor;
    }

    public Boolean isuSos() {
        return uSos;
    }

    public void setuSos(Boolean uSos) {
        this.uSos = uSos;
    }

    public void setuSosSound(Integer uSosSound) {
        this.uSosSound = uSosSound;
    }

    public void setuSosColor(String uSosColor) {
        this.uSosColor = uSosColor;
    }

    public Boolean isuEngine() {
        return uEngine;
    }

    public void setuEngine(Boolean uEngine) {
        this.uEngine = uEngine;
    }

    public void setuEngineSound(Integer uEngineSound) {
        this.uEngineSound = uEngineSound;
    }

    public void setuEngineColor(String uEngineColor) {
        this.uEngineColor = uEngineColor;
    }

    public Boolean isuOnline() {
        return uOnline;
    }

    public void setuOnline(Boolean uOnline) {
        this.uOnline = uOnline;
    }

    public void setuOnlineSound(Integer uOnlineSound) {
        this.uOnlineSound = uOnlineSound;
    }

    public void setuOnlineColor(String uOnlineColor) {
        this.uOnlineColor = uOnlineColor;
    }

    public Boolean isuStaff() {
        return uStaff;
    }

    public void setuStaff(Boolean uStaff) {
        this.uStaff = uStaff;
    }

    public void setuStaffSound(Integer uStaffSound) {
        this.uStaffSound = uStaffSound;
    }

    public void setuStaffColor(String uStaffColor) {
        this.uStaffColor = uStaffColor;
    }

    public Boolean isuSettings() {
        return uSettings;
    }

    public void setuSettings(Boolean uSettings) {
        this.uSettings = uSettings;
    }

    public Boolean isuAudioCall() {
        return uAudioCall;
    }

    public void setuAudioCall(Boolean uAudioCall) {
        this.uAudioCall = uAudioCall;
    }

    public void setuAudioCallSound(Integer uAudioCallSound) {
        this.uAudioCallSound = uAudioCallSound;
    }

    public void setuAudioCallColor(String uAudioCallColor) {
        this.uAudioCallColor = uAudioCallColor;
    }

    public Boolean isuDoorOpen() {
        return uDoorOpen;
    }

    public void setuDoorOpen(Boolean uDoorOpen) {
        this.uDoorOpen = uDoorOpen;
    }

    public void setuDoorOpenSound(Integer uDoorOpenSound) {
        this.uDoorOpenSound = uDoorOpenSound;
    }

    public void setuDoorOpenColor(String uDoorOpenColor) {
        this.uDoorOpenColor = uDoorOpenColor;
    }

    /**
     * Getter names join is, the channel letter and the event, so the s group reads issPoi, issZoi
     * and so on; each returns the field unchanged.
     */
    public Boolean issPoi() {
        return sPoi;
    }

    public void setsPoi(Boolean sPoi) {
        this.sPoi = sPoi;
    }

    public Boolean issZoi() {
        return sZoi;
    }

    public void setsZoi(Boolean sZoi) {
        this.sZoi = sZoi;
    }

    public Boolean issSpeedMin() {
        return sSpeedMin;
    }

    public void setsSpeedMin(Boolean sSpeedMin) {
        this.sSpeedMin = sSpeedMin;
    }

    public Boolean issSpeedMax() {
        return sSpeedMax;
    }

    public void setsSpeedMax(Boolean sSpeedMax) {
        this.sSpeedMax = sSpeedMax;
    }

    public Boolean issSos() {
        return sSos;
    }

    public void setsSos(Boolean sSos) {
        this.sSos = sSos;
    }

    public Boolean issEngine() {
        return sEngine;
    }

    public void setsEngine(Boolean sEngine) {
        this.sEngine = sEngine;
    }

    public Boolean issOnline() {
        return sOnline;
    }

    public void setsOnline(Boolean sOnline) {
        this.sOnline = sOnline;
    }

    public Boolean issStaff() {
        return sStaff;
    }

    public void setsStaff(Boolean sStaff) {
        this.sStaff = sStaff;
    }

    public Boolean issSettings() {
        return sSettings;
    }

    public void setsSettings(Boolean sSettings) {
        this.sSettings = sSettings;
    }

    public Boolean issAudioCall() {
        return sAudioCall;
    }

    public void setsAudioCall(Boolean sAudioCall) {
        this.sAudioCall = sAudioCall;
    }

    public Boolean issDoorOpen() {
        return sDoorOpen;
    }

    public void setsDoorOpen(Boolean sDoorOpen) {
        this.sDoorOpen = sDoorOpen;
    }

    /**
     * The n getters follow the same pattern. The n flags are independent of the s flags, so an
     * event can be marked as an event, a violation, both or neither.
     */
    public Boolean isnPoi() {
        return nPoi;
    }

    public void setnPoi(Boolean nPoi) {
        this.nPoi = nPoi;
    }

    public Boolean isnZoi() {
        return nZoi;
    }

    public void setnZoi(Boolean nZoi) {
        this.nZoi = nZoi;
    }

    /**
     * Whether falling below speedMin counts as a violation; the limit is read from getSpeedMin.
     */
    public Boolean isnSpeedMin() {
        return nSpeedMin;
    }

    public void setnSpeedMin(Boolean nSpeedMin) {
        this.nSpeedMin = nSpeedMin;
    }

    /**
     * The same for going above speedMax, event 400.
     */
    public Boolean isnSpeedMax() {
        return nSpeedMax;
    }

    public void setnSpeedMax(Boolean nSpeedMax) {
        this.nSpeedMax = nSpeedMax;
    }

    public Boolean isnSos() {
        return nSos;
    }

    public void setnSos(Boolean nSos) {
        this.nSos = nSos;
    }

    public Boolean isnEngine() {
        return nEngine;
    }

    public void setnEngine(Boolean nEngine) {
        this.nEngine = nEngine;
    }

    public Boolean isnOnline() {
        return nOnline;
    }

    public void setnOnline(Boolean nOnline) {
        this.nOnline = nOnline;
    }

    public Boolean isnStaff() {
        return nStaff;
    }

    public Boolean isnSettings() {
        return nSettings;
    }

    public Boolean isnAudioCall() {
        return nAudioCall;
    }

    public void setnAudioCall(Boolean nAudioCall) {
        this.nAudioCall = nAudioCall;
    }

    public Boolean isnDoorOpen() {
        return nDoorOpen;
    }

    public void setnDoorOpen(Boolean nDoorOpen) {
        this.nDoorOpen = nDoorOpen;
    }

    /**
     * e flags say whether an event goes by e-mail; the address comes from getMail, which is read
     * separately.
     */
    public Boolean isePoi() {
        return ePoi;
    }

    public void setePoi(Boolean ePoi) {
        this.ePoi = ePoi;
    }

    public Boolean iseZoi() {
        return eZoi;
    }

    public void seteZoi(Boolean eZoi) {
        this.eZoi = eZoi;
    }

    public Boolean iseSpeedMin() {
        return eSpeedMin;
    }

    public void seteSpeedMin(Boolean eSpeedMin) {
        this.eSpeedMin = eSpeedMin;
    }

    public Boolean iseSpeedMax() {
        return eSpeedMax;
    }

    public void seteSpeedMax(Boolean eSpeedMax) {
        this.eSpeedMax = eSpeedMax;
    }

    public Boolean iseSos() {
        return eSos;
    }

    public void seteSos(Boolean eSos) {
        this.eSos = eSos;
    }

    public Boolean iseEngine() {
        return eEngine;
    }

    public void seteEngine(Boolean eEngine) {
        this.eEngine = eEngine;
    }

    public Boolean iseOnline() {
        return eOnline;
    }

    public void seteOnline(Boolean eOnline) {
        this.eOnline = eOnline;
    }

    public Boolean iseStaff() {
        return eStaff;
    }

    public void seteStaff(Boolean eStaff) {
        this.eStaff = eStaff;
    }

    public Boolean iseSettings() {
        return eSettings;
    }

    public void seteSettings(Boolean eSettings) {
        this.eSettings = eSettings;
    }

    public Boolean iseAudioCall() {
        return eAudioCall;
    }

    public void seteAudioCall(Boolean eAudioCall) {
        this.eAudioCall = eAudioCall;
    }

    public Boolean iseDoorOpen() {
        return eDoorOpen;
    }

    public void seteDoorOpen(Boolean eDoorOpen) {
        this.eDoorOpen = eDoorOpen;
    }

    /**
     * m flags pair with getPhoneNumber in the same way the e flags pair with getMail.
     */
    public Boolean ismPoi() {
        return mPoi;
    }

    public void setmPoi(Boolean mPoi) {
        this.mPoi = mPoi;
    }

    public Boolean ismZoi() {
        return mZoi;
    }

    public void setmZoi(Boolean mZoi) {
        this.mZoi = mZoi;
    }

    public Boolean ismSpeedMin() {
        return mSpeedMin;
    }

    public void setmSpeedMin(Boolean mSpeedMin) {
        this.mSpeedMin = mSpeedMin;
    }

    public Boolean ismSpeedMax() {
        return mSpeedMax;
    }

    public void setmSpeedMax(Boolean mSpeedMax) {
        this.mSpeedMax = mSpeedMax;
    }

    public Boolean ismSos() {
        return mSos;
    }

    public void setmSos(Boolean mSos) {
        this.mSos = mSos;
    }

    public Boolean ismEngine() {
        return mEngine;
    }

    public void setmEngine(Boolean mEngine) {
        this.mEngine = mEngine;
    }

    public Boolean ismOnline() {
        return mOnline;
    }

    public void setmOnline(Boolean mOnline) {
        this.mOnline = mOnline;
    }

    public Boolean ismStaff() {
        return mStaff;
    }

    public void setmStaff(Boolean mStaff) {
        this.mStaff = mStaff;
    }

    public Boolean ismSettings() {
        return mSettings;
    }

    public void setmSettings(Boolean mSettings) {
        this.mSettings = mSettings;
    }

    public Boolean ismAudioCall() {
        return mAudioCall;
    }

    public void setmAudioCall(Boolean mAudioCall) {
        this.mAudioCall = mAudioCall;
    }

    public Boolean ismDoorOpen() {
        return mDoorOpen;
    }

    public void setmDoorOpen(Boolean mDoorOpen) {
        this.mDoorOpen = mDoorOpen;
    }

    /**
     * Stores the status text as given; the class keeps no list of allowed values.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
