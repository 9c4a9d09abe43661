/*
 * Holds one record of I/O readings as a mutable bean. Most values sit in boxed fields that stay
 * null until a setter runs, while movement, engineOn, online and dat are primitive bytes that the
 * no-arg constructor sets to -1. Beyond plain accessors, a few methods derive values. The voltage
 * getters scale raw thousandths into volts. The brake, cruise-control, clutch and PTO accessors
 * read and change single bits or a two-bit group inside the shared cruiseControlStatus integer,
 * always by reading the whole word, changing its bits and writing it back. getCruiseControlStatus
 * and getFmsValue report 0 for unset values, and getFmsValue also stores that 0. toString prints
 * only part of the state.
 */
package uz.netex.datatype;

import uz.netex.common.Common;

public class IOData {

    private static final byte BYTE_BITS_0x01=0x01;
    private static final byte BYTE_MASK_0X01=(byte)~BYTE_BITS_0x01;
    private static final byte BYTE_BITS_0x02=0x02;
    private static final byte BYTE_BITS_0x03=0x03;
    private static final byte BYTE_BITS_0X0F=0x0F;
    private static final byte BYTE_MASK_0X0F=(byte)~BYTE_BITS_0X0F;
    private static final byte BYTE_BITS_0XF0=(byte)0xF0;
    private static final byte BYTE_MASK_0XF0=(byte)~BYTE_BITS_0XF0;
    private static final byte BYTE_BITS_0xFF=(byte)0xFF;
    private static final byte BYTE_MASK_0xFF=(byte)~BYTE_BITS_0xFF;

    /**
     * Bit values and their complements for the cruise-control word: 0x01, 0x02 and 0x04 pick the
     * brake, cruise-control and clutch bits. 0x03 keeps the two PTO bits after they are shifted
     * down by four. A MASK constant is ANDed in to clear its bit while keeping every other bit.
     */
    private static final int INT_BITS_0x01=0x01;
    private static final int INT_MASK_0X01=~INT_BITS_0x01;
    private static final int INT_BITS_0x02=0x02;
    private static final int INT_MASK_0X02=~INT_BITS_0x02;
    private static final int INT_BITS_0x03=0x03;
    private static final int INT_MASK_0X03=~INT_BITS_0x03;
    private static final int INT_BITS_0x04=0x04;
    private static final int INT_MASK_0X04=~INT_BITS_0x04;

    private static final long LONG_BITS_0x01=0x01;
    private static final long LONG_MASK_0X01=~LONG_BITS_0x01;

    /**
     * Unlike the boxed fields below, this is a primitive and cannot be null. The no-arg
     * constructor stores -1 here and in movement, engineOn and online, so -1 is how those four
     * read before anything else is assigned.
     */
    private byte dat;
    /**
     * Each boxed field from here on starts as null, and its getter returns null until the matching
     * setter is called. Only cruiseControlStatus and fmsValue have getters that replace null with
     * 0.
     */
    private Integer speedVechicle;
    private Byte actualProfile;
    private Short analog1;
    private Short analog2;
    private Short analog3;
    private Short analog4;
    private Short areaCode;
    private Byte authorizedDriving;
    private Byte autoGeofence;
    private Integer bak1;
    private Integer bak2;
    private Short batteryCurrent;
    private Integer batteryPercent;
    private Integer batteryResistance;
    private Byte batteryState;
    private Short batteryVoltage;
    private Short cellId;
    /**
     * Packed switch word shared by several accessors. Bit 0 holds brake, bit 1 cruise control, bit
     * 2 clutch, and bits 4-5 the PTO state. Each of those setters rewrites the whole word, so
     * setting this field directly overwrites all four at once.
     */
    private Integer cruiseControlStatus;
    private Integer currentOperatorCode;
    private Integer dallasTemperature1;
    private Integer dallasTemperature2;
    private Integer dallasTemperature3;
    private Byte deepSleep;
    private Byte digital1;
    private Byte digital2;
    private Byte digital3;
    private Byte digital4;
    private Byte digitalOutputStatus1;
    private Byte digitalOutputStatus2;
    private Byte digitalOutputStatus3;
    private Byte digitalOutputStatus4;
    private Integer distanceAfterCodesClear;
    private Integer distanceService;
    private Long distanceTotal;
    private Integer distanceWithMilOn;
    private Byte ecoDrivingType;
    private Byte ecoDrivingValue;
    private Integer engineCoolantTemperature;
    private Integer airTemperature;
    private Integer engineLoadPercent;
    private byte engineOn;
    private Integer enginePedalAccelerator;
    private Integer engineRpm;
    private Integer engineThrottlePosition;
    private Long engineWorkHour;
    /**
     * Raw value in thousandths of a volt, as getExternalPowerVoltageDouble divides it by 1000.
     * Being a Short, it cannot exceed 32767, which is 32.767 V.
     */
    private Short externalPowerVoltage;
    /**
     * Read through getFmsValue, which writes 0 into this field the first time it finds it null.
     */
    private Integer fmsValue;
    private String fmsVersion;
    private Integer fuelCounter;
    private Long fuelCounterTotal;
    private Long fuelCounterTotalHigh;
    private Integer fuelEconomyDistPerLitr;
    private Integer fuelEconomyLitrPerHour;
    private Integer fuelLevel;
    private Integer fuelLevelLitr;
    private Short fuelLevelMeter1;
    private Byte fuelTemperature1;
    private Short fuelLevelMeter2;
    private Byte fuelTemperature2;
    /**
     * Twenty independent zone fields, each with its own accessor pair and toString entry; no array
     * or loop ties them together.
     */
    private Byte geofenceZone01;
    private Byte geofenceZone02;
    private Byte geofenceZone03;
    private Byte geofenceZone04;
    private Byte geofenceZone05;
    private Byte geofenceZone06;
    private Byte geofenceZone07;
    private Byte geofenceZone08;
    private Byte geofenceZone09;
    private Byte geofenceZone10;
    private Byte geofenceZone11;
    private Byte geofenceZone12;
    private Byte geofenceZone13;
    private Byte geofenceZone14;
    private Byte geofenceZone15;
    private Byte geofenceZone16;
    private Byte geofenceZone17;
    private Byte geofenceZone18;
    private Byte geofenceZone19;
    private Byte geofenceZone20;
    private Byte gnssStatus;
    private Short gpsPdop;
    private Short gpsHdop;
    /**
     * Kept apart from speedVechicle and speedometer; no method in this class copies or converts
     * between the three speed fields.
     */
    private Integer gpsSpeed;
    private Integer gpsTimeout;
    private Integer gpsVdop;
    private Byte gsmSignalLevel;
    private Long iButtonId;
    private Byte immobilizer;
    private Integer modeHomeRoaming;
    private byte movement;
    private Integer odometer;
    private byte online;
    private Byte overSpeeding;
    private Integer pcbTemperature;
    private Long rfidId;
    private Short speedometer;
    /**
     * Bit field updated one flag at a time through setStatusFlag, or replaced whole through
     * setStatusFlags.
     */
    private Integer statusFlags;
    private Long tachographValue;
    private Integer timeLive;
    private Integer timeTTFF;
    /**
     * Separate from the primitive movement field: this one is boxed, so it reads null when unset,
     * while movement reads -1 after the no-arg constructor.
     */
    private Byte movementValue;
    private Byte trip;
    private String vinNumber;

    /**
     * Copies four of the primitive flags from the arguments; every boxed field keeps its null
     * default, so a record built this way reports no readings until setters run.
     */
    public IOData(byte movement, byte engineOn, byte online, byte satellites, byte dat){
        this.movement=movement;
        this.engineOn=engineOn;
        this.online=online;
        this.dat=dat;
        // bak1 and bak2 are already null by default; these assignments only spell that out.
        bak1=null;
        bak2=null;
    }

    public IOData(){
        // Primitives cannot be null, so -1 serves as the unset value for these four flags, while
        // the boxed fields stay null.
        movement=-1;
        engineOn=-1;
        online=-1;
        dat=-1;
        bak1=null;
        bak2=null;
    }

    public byte getMovement() {
        return movement;
    }

    public void setMovement(byte movement) {
        this.movement = movement;
    }

    public byte getEngineOn() {
        return engineOn;
    }

    public void setEngineOn(byte engineOn) {
        this.engineOn = engineOn;
    }

    public byte getOnline() {
        return online;
    }

    public void setOnline(byte online) {
        this.online = online;
    }

    public byte getDat() {
        return dat;
    }

    public void setDat(byte dat) {
        this.dat = dat;
    }

    public Integer getBak1() {
        return bak1;
    }

    public void setBak1(Integer bak1) {
        this.bak1 = bak1;
    }

    public Integer getBak2() {
        return bak2;
    }

    public void setBak2(Integer bak2) {
        this.bak2 = bak2;
    }

    public Byte getDigital1() {
        return digital1;
    }

    public void setDigital1(Byte digital1) {
        this.digital1 = digital1;
    }

    public Byte getDigital2() {
        return digital2;
    }

    public void setDigital2(Byte digital2) {
        this.digital2 = digital2;
    }

    public Byte getDigital3() {
        return digital3;
    }

    public void setDigital3(Byte digital3) {
        this.digital3 = digital3;
    }

    public Byte getDigital4() {
        return digital4;
    }

    public void setDigital4(Byte digital4) {
        this.digital4 = digital4;
    }

    public Short getAnalog1() {
        return analog1;
    }

    public void setAnalog1(Short analog1) {
        this.analog1 = analog1;
    }

    public Short getAnalog2() {
        return analog2;
    }

    public void setAnalog2(Short analog2) {
        this.analog2 = analog2;
    }

    public Short getAnalog3() {
        return analog3;
    }

    public void setAnalog3(Short analog3) {
        this.analog3 = analog3;
    }

    public Short getAnalog4() {
        return analog4;
    }

    public void setAnalog4(Short analog4) {
        this.analog4 = analog4;
    }

    public Byte getGsmSignalLevel() {
        return gsmSignalLevel;
    }

    public void setGsmSignalLevel(Byte gsmSignalLevel) {
        this.gsmSignalLevel = gsmSignalLevel;
    }

    public Byte getActualProfile() {
        return actualProfile;
    }

    public void setActualProfile(Byte actualProfile) {
        this.actualProfile = actualProfile;
    }

    public Short getSpeedometer() {
        return speedometer;
    }

    public void setSpeedometer(Short speedometer) {
        this.speedometer = speedometer;
    }

    public Short getExternalPowerVoltage() {
        return externalPowerVoltage;
    }

    /**
     * returns external power voltage in volts
     */
    public Double getExternalPowerVoltageDouble() {
        // A null field gives null, not 0.0, so callers can tell a missing reading from zero volts.
        // For example, a raw 12500 becomes 12500 / 1000.0 = 12.5. The D suffix makes the division
        // floating-point, so thousandths are kept.
        if (this.externalPowerVoltage != null) {
            return this.externalPowerVoltage.shortValue() / 1000D;
        }
        return null;
    }

    public void setExternalPowerVoltage(Short externalPowerVoltage) {
        this.externalPowerVoltage = externalPowerVoltage;
    }

    /**
     * Alias of getBatteryVoltage; there is no separate internal-battery field.
     */
    public Short getInternalBatteryVoltage() {
        return getBatteryVoltage();
    }

    public Short getBatteryVoltage() {
        return batteryVoltage;
    }

    /**
     * Alias of getBatteryVoltageDouble, returning the same converted value.
     */
    public Double getInternalBatteryVoltageDouble() {
    	return getBatteryVoltageDouble();
    }

    /**
     * returns Battery Voltage in volts
     * 
     * @return Battery Voltage in volts
     */
    public Double getBatteryVoltageDouble() {
    	// Goes through getBatteryVoltage rather than the field, with the same null rule and
    	// scaling as the external voltage. For example, 3700 becomes 3.7 volts.
    	if (this.getBatteryVoltage() != null) {
            return this.getBatteryVoltage().shortValue() / 1000D;
        }
        return null;
    }

    /**
     * Writes the same batteryVoltage field as setBatteryVoltage, so the two setters overwrite each
     * other.
     */
    public void setInternalBatteryVoltage(Short internalBatteryVoltage) {
        setBatteryVoltage(internalBatteryVoltage);
    }

    public void setBatteryVoltage(Short batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    /**
     * Alias of getBatteryCurrent; reads and writes the shared batteryCurrent field.
     */
    public Short getInternalBatteryCurrent() {
        return getBatteryCurrent();
    }

    public Short getBatteryCurrent() {
        return batteryCurrent;
    }

    /**
     * Writes the same batteryCurrent field as setBatteryCurrent.
     */
    public void setInternalBatteryCurrent(Short internalBatteryCurrent) {
        setBatteryCurrent(internalBatteryCurrent);
    }

    public void setBatteryCurrent(Short batteryCurrent) {
        this.batteryCurrent = batteryCurrent;
    }

    public Integer getPcbTemperature() {
        return pcbTemperature;
    }

    public void setPcbTemperature(Integer pcbTemperature) {
        this.pcbTemperature = pcbTemperature;
    }

    public Byte getGnssStatus() {
        return gnssStatus;
    }

    public void setGnssStatus(Byte gnssStatus) {
        this.gnssStatus = gnssStatus;
    }

    public Integer getDallasTemperature1() {
        return dallasTemperature1;
    }

    public void setDallasTemperature1(Integer dallasTemperature1) {
        this.dallasTemperature1 = dallasTemperature1;
    }

    public Integer getDallasTemperature2() {
        return dallasTemperature2;
    }

    public void setDallasTemperature2(Integer dallasTemperature2) {
        this.dallasTemperature2 = dallasTemperature2;
    }

    public Integer getDallasTemperature3() {
        return dallasTemperature3;
    }

    public void setDallasTemperature3(Integer dallasTemperature3) {
        this.dallasTemperature3 = dallasTemperature3;
    }

    public Integer getFuelCounter() {
        return fuelCounter;
    }

    public void setFuelCounter(Integer fuelCounter) {
        this.fuelCounter = fuelCounter;
    }

    public Long getiButtonId() {
        return iButtonId;
    }

    public void setiButtonId(Long iButtonId) {
        this.iButtonId = iButtonId;
    }

    public Byte getDigitalOutputStatus1() {
        return digitalOutputStatus1;
    }

    public void setDigitalOutputStatus1(Byte digitalOutputStatus1) {
        this.digitalOutputStatus1 = digitalOutputStatus1;
    }

    public Byte getDigitalOutputStatus2() {
        return digitalOutputStatus2;
    }

    public void setDigitalOutputStatus2(Byte digitalOutputStatus2) {
        this.digitalOutputStatus2 = digitalOutputStatus2;
    }

    public Byte getDigitalOutputStatus3() {
        return digitalOutputStatus3;
    }

    public void setDigitalOutputStatus3(Byte digitalOutputStatus3) {
        this.digitalOutputStatus3 = digitalOutputStatus3;
    }

    public Byte getDigitalOutputStatus4() {
        return digitalOutputStatus4;
    }

    public void setDigitalOutputStatus4(Byte digitalOutputStatus4) {
        this.digitalOutputStatus4 = digitalOutputStatus4;
    }

    public Short getGpsPdop() {
        return gpsPdop;
    }

    public void setGpsPdop(Short gpsPdop) {
        this.gpsPdop = gpsPdop;
    }

    public Short getGpsHdop() {
        return gpsHdop;
    }

    public void setGpsHdop(Short gpsHdop) {
        this.gpsHdop = gpsHdop;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public Byte getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(Byte deepSleep) {
        this.deepSleep = deepSleep;
    }

    public Short getFuelLevelMeter1() {
        return fuelLevelMeter1;
    }

    public void setFuelLevelMeter1(Short fuelLevelMeter1) {
        this.fuelLevelMeter1 = fuelLevelMeter1;
    }

    public Byte getFuelTemperature1() {
        return fuelTemperature1;
    }

    public void setFuelTemperature1(Byte fuelTemperature1) {
        this.fuelTemperature1 = fuelTemperature1;
    }

    public Short getFuelLevelMeter2() {
        return fuelLevelMeter2;
    }

    public void setFuelLevelMeter2(Short fuelLevelMeter2) {
        this.fuelLevelMeter2 = fuelLevelMeter2;
    }

    public Byte getFuelTemperature2() {
        return fuelTemperature2;
    }

    public void setFuelTemperature2(Byte fuelTemperature2) {
        this.fuelTemperature2 = fuelTemperature2;
    }

    public Short getCellId() {
        return cellId;
    }

    public void setCellId(Short cellId) {
        this.cellId = cellId;
    }

    public Short getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(Short areaCode) {
        this.areaCode = areaCode;
    }

    public Long getRfidId() {
        return rfidId;
    }

    public void setRfidId(Long rfidId) {
        this.rfidId = rfidId;
    }

    public Byte getMovementValue() {
        return movementValue;
    }

    public void setMovementValue(Byte movementValue) {
        this.movementValue = movementValue;
    }

    public Integer getCurrentOperatorCode() {
        return currentOperatorCode;
    }

    public void setCurrentOperatorCode(Integer currentOperatorCode) {
        this.currentOperatorCode = currentOperatorCode;
    }

    public Byte getGeofenceZone01() {
        return geofenceZone01;
    }

    public void setGeofenceZone01(Byte geofenceZone01) {
        this.geofenceZone01 = geofenceZone01;
    }

    public Byte getGeofenceZone02() {
        return geofenceZone02;
    }

    public void setGeofenceZone02(Byte geofenceZone02) {
        this.geofenceZone02 = geofenceZone02;
    }

    public Byte getGeofenceZone03() {
        return geofenceZone03;
    }

    public void setGeofenceZone03(Byte geofenceZone03) {
        this.geofenceZone03 = geofenceZone03;
    }

    public Byte getGeofenceZone04() {
        return geofenceZone04;
    }

    public void setGeofenceZone04(Byte geofenceZone04) {
        this.geofenceZone04 = geofenceZone04;
    }

    public Byte getGeofenceZone05() {
        return geofenceZone05;
    }

    public void setGeofenceZone05(Byte geofenceZone05) {
        this.geofenceZone05 = geofenceZone05;
    }

    public Byte getGeofenceZone06() {
        return geofenceZone06;
    }

    public void setGeofenceZone06(Byte geofenceZone06) {
        this.geofenceZone06 = geofenceZone06;
    }

    public Byte getGeofenceZone07() {
        return geofenceZone07;
    }

    public void setGeofenceZone07(Byte geofenceZone07) {
        this.geofenceZone07 = geofenceZone07;
    }

    public Byte getGeofenceZone08() {
        return geofenceZone08;
    }

    public void setGeofenceZone08(Byte geofenceZone08) {
        this.geofenceZone08 = geofenceZone08;
    }

    public Byte getGeofenceZone09() {
        return geofenceZone09;
    }

    public void setGeofenceZone09(Byte geofenceZone09) {
        this.geofenceZone09 = geofenceZone09;
    }

    public Byte getGeofenceZone10() {
        return geofenceZone10;
    }

    public void setGeofenceZone10(Byte geofenceZone10) {
        this.geofenceZone10 = geofenceZone10;
    }

    public Byte getGeofenceZone11() {
        return geofenceZone11;
    }

    public void setGeofenceZone11(Byte geofenceZone11) {
        this.geofenceZone11 = geofenceZone11;
    }

    public Byte getGeofenceZone12() {
        return geofenceZone12;
    }

    public void setGeofenceZone12(Byte geofenceZone12) {
        this.geofenceZone12 = geofenceZone12;
    }

    public Byte getGeofenceZone13() {
        return geofenceZone13;
    }

    public void setGeofenceZone13(Byte geofenceZone13) {
        this.geofenceZone13 = geofenceZone13;
    }

    public Byte getGeofenceZone14() {
        return geofenceZone14;
    }

    public void setGeofenceZone14(Byte geofenceZone14) {
        this.geofenceZone14 = geofenceZone14;
    }

    public Byte getGeofenceZone15() {
        return geofenceZone15;
    }

    public void setGeofenceZone15(Byte geofenceZone15) {
        this.geofenceZone15 = geofenceZone15;
    }

    public Byte getGeofenceZone16() {
        return geofenceZone16;
    }

    public void setGeofenceZone16(Byte geofenceZone16) {
        this.geofenceZone16 = geofenceZone16;
    }

    public Byte getGeofenceZone17() {
        return geofenceZone17;
    }

    public void setGeofenceZone17(Byte geofenceZone17) {
        this.geofenceZone17 = geofenceZone17;
    }

    public Byte getGeofenceZone18() {
        return geofenceZone18;
    }

    public void setGeofenceZone18(Byte geofenceZone18) {
        this.geofenceZone18 = geofenceZone18;
    }

    public Byte getGeofenceZone19() {
        return geofenceZone19;
    }

    public void setGeofenceZone19(Byte geofenceZone19) {
        this.geofenceZone19 = geofenceZone19;
    }

    public Byte getGeofenceZone20() {
        return geofenceZone20;
    }

    public void setGeofenceZone20(Byte geofenceZone20) {
        this.geofenceZone20 = geofenceZone20;
    }

    public Byte getAutoGeofence() {
        return autoGeofence;
    }

    public void setAutoGeofence(Byte autoGeofence) {
        this.autoGeofence = autoGeofence;
    }

    public Byte getTrip() {
        return trip;
    }

    public void setTrip(Byte trip) {
        this.trip = trip;
    }

    public Byte getImmobilizer() {
        return immobilizer;
    }

    public void setImmobilizer(Byte immobilizer) {
        this.immobilizer = immobilizer;
    }

    public Byte getAuthorizedDriving() {
        return authorizedDriving;
    }

    public void setAuthorizedDriving(Byte authorizedDriving) {
        this.authorizedDriving = authorizedDriving;
    }

    public Byte getEcoDrivingType() {
        return ecoDrivingType;
    }

    public void setEcoDrivingType(Byte ecoDrivingType) {
        this.ecoDrivingType = ecoDrivingType;
    }

    public Byte getEcoDrivingValue() {
        return ecoDrivingValue;
    }

    public void setEcoDrivingValue(Byte ecoDrivingValue) {
        this.ecoDrivingValue = ecoDrivingValue;
    }

    public Byte getOverSpeeding() {
        return overSpeeding;
    }

    public void setOverSpeeding(Byte overSpeeding) {
        this.overSpeeding = overSpeeding;
    }

    public Integer getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(Integer batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public Integer getBatteryResistance() {
        return batteryResistance;
    }

    public void setBatteryResistance(Integer batteryResistance) {
        this.batteryResistance = batteryResistance;
    }

    public Byte getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(Byte batteryState) {
        this.batteryState = batteryState;
    }

    /**
     * An unset status is reported as 0, not null. Every switch and PTO accessor goes through this
     * getter, so each one sees a never-set word as all bits clear and can mask it without unboxing
     * a null.
     */
    public Integer getCruiseControlStatus() {
        return this.cruiseControlStatus!=null?this.cruiseControlStatus.intValue():0;
    }

    public void setCruiseControlStatus(Integer cruiseControlStatus) {
        this.cruiseControlStatus = cruiseControlStatus;
    }

    
    /**
     * Tests bit 0 and turns it into 1 or 0. For example, a status of 0x05 gives 0x05 & 0x01 = 1,
     * so the result is 1, while 0x06 gives 0. An unset status reads as 0 and so also gives 0.
     */
    public Integer getBrakeSwitch() {
 	   if (getCruiseControlStatus() != null)
 		   return ((getCruiseControlStatus().intValue() & INT_BITS_0x01) == 1)?1:0;
 	   return null;
    }

    public void setBrakeSwitch(Integer brakeSwitch) {
        // A null argument counts as 0, so passing null clears the brake bit.
        Integer brakeSwitchValue = (brakeSwitch==null)?0:brakeSwitch;
        Integer ccStatus = getCruiseControlStatus();

        // Only 1 and 0 change the bit; any other value leaves the word unchanged. The word is
        // still written back, so an unset status becomes 0. Other bits are kept: 0x06 with 1
        // becomes 0x07, and 0x07 with 0 becomes 0x06.
        if (brakeSwitchValue == 1) {
            ccStatus |= INT_BITS_0x01;
        } else if (brakeSwitchValue == 0) {
            ccStatus &= INT_MASK_0X01;
        }
        setCruiseControlStatus(ccStatus);
    }

    
    /**
     * The masked value can only be 0 or 2, hence the comparison with 2. For example, a status of
     * 0x03 gives 0x03 & 0x02 = 2, so the result is 1.
     */
    public Integer getCruiseControlSwitch() {
 	   if (getCruiseControlStatus() != null)
 		   return ((getCruiseControlStatus().intValue() & INT_BITS_0x02) == 2)?1:0;
 	   return null;
    }

    public void setCruiseControlSwitch(Integer cruiseControlSwitch) {
        Integer cruiseControlSwitchValue = (cruiseControlSwitch==null)?0:cruiseControlSwitch;
        Integer ccStatus = getCruiseControlStatus();

        // Same pattern as setBrakeSwitch, on bit 1. For example, 0x01 with 1 becomes 0x03, and
        // 0x03 with 0 becomes 0x01. Values other than 0 and 1 write the word back unchanged.
        if (cruiseControlSwitchValue == 1) {
            ccStatus |= INT_BITS_0x02;
        } else if (cruiseControlSwitchValue == 0) {
            ccStatus &= INT_MASK_0X02;
        }
        setCruiseControlStatus(ccStatus);
    }
    
    
    
    /**
     * The masked value can only be 0 or 4, hence the comparison with 4. For example, a status of
     * 0x05 gives 4, so the result is 1.
     */
    public Integer getClutchSwitch() {
 	   if (getCruiseControlStatus() != null)
 		   return ((getCruiseControlStatus().intValue() & INT_BITS_0x04) == 4)?1:0;
 	   return null;
    }

    public void setClutchSwitch(Integer clutchSwitch) {
        Integer clutchSwitchValue = (clutchSwitch==null)?0:clutchSwitch;
        Integer ccStatus = getCruiseControlStatus();

        // Same pattern on bit 2. For example, 0x07 with 0 becomes 0x03, and 0x01 with 1 becomes
        // 0x05. Null counts as 0 and clears the bit.
        if (clutchSwitchValue == 1) {
            ccStatus |= INT_BITS_0x04;
        } else if (clutchSwitchValue == 0) {
            ccStatus &= INT_MASK_0X04;
        }
        setCruiseControlStatus(ccStatus);
    }    

    
    /**
     * Shifts bits 4-5 down to the bottom and keeps two bits, so the result is in the range 0 to 3.
     * For example, a status of 0x25 gives 0x25 >>> 4 = 0x02, and 0x02 & 0x03 = 2.
     */
    public Integer getPtoState() {
 	   if (getCruiseControlStatus() != null)
 		   return (getCruiseControlStatus().intValue() >>> 4) & INT_BITS_0x03;
 	   return null;
    }

    public void setPtoState(Integer ptoState) {
        Integer ptoStateValue = (ptoState==null)?0:ptoState;
        Integer ccStatus = getCruiseControlStatus();

        // PTO state occupies bits 4-5
        if (ptoStateValue == 0) {
            // ANDing with 0xFFFFFFCF clears bits 4 and 5 first, so the new state replaces the old
            // one instead of being ORed onto it. For example, 0x35 with state 2 becomes 0x05, then
            // 0x25. Any value other than 0, 1 or 2, including 3, leaves bits 4-5 as they were. The
            // word is still written back.
            ccStatus &= 0xFFFFFFCF;
        } else if (ptoStateValue == 1) {
            ccStatus &= 0xFFFFFFCF;
            ccStatus |= 0x00000010;
        } else if (ptoStateValue == 2) {
            ccStatus &= 0xFFFFFFCF;
            ccStatus |= 0x00000020;
        }
        setCruiseControlStatus(ccStatus);
    }
    

    public Integer getDistanceAfterCodesClear() {
        return distanceAfterCodesClear;
    }

    public void setDistanceAfterCodesClear(Integer distanceAfterCodesClear) {
        this.distanceAfterCodesClear = distanceAfterCodesClear;
    }

    public Integer getDistanceService() {
        return distanceService;
    }

    public void setDistanceService(Integer distanceService) {
        this.distanceService = distanceService;
    }

    public Long getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(Long distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public Integer getDistanceWithMilOn() {
        return distanceWithMilOn;
    }

    public void setDistanceWithMilOn(Integer distanceWithMilOn) {
        this.distanceWithMilOn = distanceWithMilOn;
    }

    
    
    
    public Integer getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(Integer engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public Integer getEngineLoadPercent() {
        return engineLoadPercent;
    }

    public void setEngineLoadPercent(Integer engineLoadPercent) {
        this.engineLoadPercent = engineLoadPercent;
    }

    public Integer getEnginePedalAccelerator() {
        return enginePedalAccelerator;
    }

    public void setEnginePedalAccelerator(Integer enginePedalAccelerator) {
        this.enginePedalAccelerator = enginePedalAccelerator;
    }

    public Integer getEngineRpm() {
        return engineRpm;
    }

    public void setEngineRpm(Integer engineRpm) {
        this.engineRpm = engineRpm;
    }

    public Integer getEngineThrottlePosition() {
        return engineThrottlePosition;
    }

    public void setEngineThrottlePosition(Integer engineThrottlePosition) {
        this.engineThrottlePosition = engineThrottlePosition;
    }

    public Long getEngineWorkHour() {
        return engineWorkHour;
    }

    public void setEngineWorkHour(Long engineWorkHour) {
        this.engineWorkHour = engineWorkHour;
    }

    /**
     * Reading this changes the object: a null field is replaced by 0 and stays 0. Only
     * setFmsValue(null) makes it null again.
     */
    public Integer getFmsValue() {
    	if(fmsValue == null) {
    		fmsValue = 0;
    	}
        return fmsValue;
    }

    public void setFmsValue(Integer fmsValue) {
    	this.fmsValue = fmsValue;
    }
    
 
    
    public Integer getFmsDiagnostics() {
    	// Reads through getFmsValue, so calling this getter also stores 0 in an unset fmsValue.
    	Integer value = getFmsValue();
    	if (value != null)
    		return value & BYTE_BITS_0xFF;
    	return null;
    }

    public void setFmsDiagnostics(Integer fmsDiagnostics) {
        Integer fmsDiagnosticsValue = (fmsDiagnostics==null)?0:fmsDiagnostics;
        Integer ccStatus = getFmsDiagnostics();

        if (fmsDiagnosticsValue == 0) {
            ccStatus &= 0xFFFFFFF0;
        } else if (fmsDiagnosticsValue == 1) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x01;
        } else if (fmsDiagnosticsValue == 2) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x02;
        } else if (fmsDiagnosticsValue == 3) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x03;
        }
        setCruiseControlStatus(ccStatus);
    }
        
    public Integer getFmsRequests() {
    	// Also reads through getFmsValue, with the same side effect. The shift by 4 happens before
    	// the mask because >> binds tighter than &.
    	Integer value = getFmsValue();
    	if (value != null)
    		return value.intValue() >> 4 & BYTE_BITS_0xFF;
    	return null;
    }

    public void setFmsRequests(Integer fmsRequests) {
        Integer fmsRequestsValue = (fmsRequests==null)?0:fmsRequests;
        Integer ccStatus = getFmsDiagnostics();

        if (fmsRequestsValue == 0) {
            ccStatus &= 0xFFFFFFF0;
        } else if (fmsRequestsValue == 1) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x01;
        } else if (fmsRequestsValue == 2) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x02;
        } else if (fmsRequestsValue == 3) {
            ccStatus &= 0xFFFFFFF0;
            ccStatus |= INT_BITS_0x03;
        }
        setCruiseControlStatus(ccStatus);
    }
    

    

    public String getFmsVersion() {
        return fmsVersion;
    }

    public void setFmsVersion(String fmsVersion) {
        this.fmsVersion = fmsVersion;
    }

    public Long getFuelCounterTotal() {
        return fuelCounterTotal;
    }

    public void setFuelCounterTotal(Long fuelCounterTotal) {
        this.fuelCounterTotal = fuelCounterTotal;
    }

    public Long getFuelCounterTotalHigh() {
        return fuelCounterTotalHigh;
    }

    public void setFuelCounterTotalHigh(Long fuelCounterTotalHigh) {
        this.fuelCounterTotalHigh = fuelCounterTotalHigh;
    }

    public Integer getFuelEconomyDistPerLitr() {
        return fuelEconomyDistPerLitr;
    }

    public void setFuelEconomyDistPerLitr(Integer fuelEconomyDistPerLitr) {
        this.fuelEconomyDistPerLitr = fuelEconomyDistPerLitr;
    }

    public Integer getFuelEconomyLitrPerHour() {
        return fuelEconomyLitrPerHour;
    }

    public void setFuelEconomyLitrPerHour(Integer fuelEconomyLitrPerHour) {
        this.fuelEconomyLitrPerHour = fuelEconomyLitrPerHour;
    }

    public Integer getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(Integer fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public Integer getFuelLevelLitr() {
        return fuelLevelLitr;
    }

    public void setFuelLevelLitr(Integer fuelLevelLitr) {
        this.fuelLevelLitr = fuelLevelLitr;
    }

    public Integer getGpsTimeout() {
        return gpsTimeout;
    }

    public void setGpsTimeout(Integer gpsTimeout) {
        this.gpsTimeout = gpsTimeout;
    }

    public Integer getGpsVdop() {
        return gpsVdop;
    }

    public void setGpsVdop(Integer gpsVdop) {
        this.gpsVdop = gpsVdop;
    }

    public Integer getModeHomeRoaming() {
        return modeHomeRoaming;
    }

    public void setModeHomeRoaming(Integer modeHomeRoaming) {
        this.modeHomeRoaming = modeHomeRoaming;
    }

    /**
     * Unlike getCruiseControlStatus, this returns null when the flags were never set.
     */
    public Integer getStatusFlags() {
        return statusFlags;
    }

    public void setStatusFlags(Integer statusFlags) {
        this.statusFlags = statusFlags;
    }
    
    public void setStatusFlag(int FLAG, int value) {
    	// A null flags word counts as 0, so the first flag written starts from an empty word
    	// instead of failing on unboxing.
    	Integer statusValue = getStatusFlags();
    	if (statusValue == null)
    		statusValue = 0;
    	
    	// FLAG and value are passed on as given; what they mean and which values are allowed is
    	// decided by Common.setBitValue, and whatever it returns replaces the whole statusFlags
    	// word.
    	setStatusFlags(Common.setBitValue(statusValue, FLAG, value));
    }

    
    public Long getTachographValue() {
        return tachographValue;
    }

    public void setTachographValue(Long tachographValue) {
        this.tachographValue = tachographValue;
    }

    public Integer getTimeLive() {
        return timeLive;
    }

    public void setTimeLive(Integer timeLive) {
        this.timeLive = timeLive;
    }

    public Integer getTimeTTFF() {
        return timeTTFF;
    }

    public void setTimeTTFF(Integer timeTTFF) {
        this.timeTTFF = timeTTFF;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    
    
    public Integer getSpeedVechicle() {
		return speedVechicle;
	}

	public void setSpeedVechicle(Integer speedVechicle) {
		this.speedVechicle = speedVechicle;
	}

	public Integer getGpsSpeed() {
		return gpsSpeed;
	}


	public void setGpsSpeed(Integer gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public Integer getAirTemperature() {
		return airTemperature;
	}

	public void setAirTemperature(Integer airTemperature) {
		this.airTemperature = airTemperature;
	}

	/**
	 * Only part of the state is printed: the engine, fuel-economy, distance, FMS, cruise-control,
	 * status-flag, speed, time and VIN fields, among others, do not appear. A new field has to be
	 * added here by hand to show up. Null boxed fields print as "null", and the primitive flags
	 * print as signed numbers, so an unset flag shows -1.
	 */
	@Override
    public String toString() {
        return "IOData{" +
                "movement=" + movement +
                ", engineOn=" + engineOn +
                ", online=" + online +
                ", dat=" + dat +
                ", digital1=" + digital1 +
                ", digital2=" + digital2 +
                ", digital3=" + digital3 +
                ", digital4=" + digital4 +
                ", analog1=" + analog1 +
                ", analog2=" + analog2 +
                ", analog3=" + analog3 +
                ", analog4=" + analog4 +
                ", gsmSignalLevel=" + gsmSignalLevel +
                ", actualProfile=" + actualProfile +
                ", speedometer=" + speedometer +
                ", externalPowerVoltage=" + externalPowerVoltage +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryCurrent=" + batteryCurrent +
                ", pcbTemperature=" + pcbTemperature +
                ", gnssStatus=" + gnssStatus +
                ", dallasTemperature1=" + dallasTemperature1 +
                ", dallasTemperature2=" + dallasTemperature2 +
                ", dallasTemperature3=" + dallasTemperature3 +
                ", fuelCounter=" + fuelCounter +
                ", iButtonId=" + iButtonId +
                ", digitalOutputStatus1=" + digitalOutputStatus1 +
                ", digitalOutputStatus2=" + digitalOutputStatus2 +
                ", digitalOutputStatus3=" + digitalOutputStatus3 +
                ", digitalOutputStatus4=" + digitalOutputStatus4 +
                ", gpsPdop=" + gpsPdop +
                ", gpsHdop=" + gpsHdop +
                ", odometer=" + odometer +
                ", deepSleep=" + deepSleep +
                ", fuelLevelMeter1=" + fuelLevelMeter1 +
                ", fuelTemperature1=" + fuelTemperature1 +
                ", fuelLevelMeter2=" + fuelLevelMeter2 +
                ", fuelTemperature2=" + fuelTemperature2 +
                ", cellId=" + cellId +
                ", areaCode=" + areaCode +
                ", rfidId=" + rfidId +
                ", movementValue=" + movementValue +
                ", currentOperatorCode=" + currentOperatorCode +
                ", geofenceZone01=" + geofenceZone01 +
                ", geofenceZone02=" + geofenceZone02 +
                ", geofenceZone03=" + geofenceZone03 +
                ", geofenceZone04=" + geofenceZone04 +
                ", geofenceZone05=" + geofenceZone05 +
                ", geofenceZone06=" + geofenceZone06 +
                ", geofenceZone07=" + geofenceZone07 +
                ", geofenceZone08=" + geofenceZone08 +
                ", geofenceZone09=" + geofenceZone09 +
                ", geofenceZone10=" + geofenceZone10 +
                ", geofenceZone11=" + geofenceZone11 +
                ", geofenceZone12=" + geofenceZone12 +
                ", geofenceZone13=" + geofenceZone13 +
                ", geofenceZone14=" + geofenceZone14 +
                ", geofenceZone15=" + geofenceZone15 +
                ", geofenceZone16=" + geofenceZone16 +
                ", geofenceZone17=" + geofenceZone17 +
                ", geofenceZone18=" + geofenceZone18 +
                ", geofenceZone19=" + geofenceZone19 +
                ", geofenceZone20=" + geofenceZone20 +
                ", autoGeofence=" + autoGeofence +
                ", trip=" + trip +
                ", immobilizer=" + immobilizer +
                ", authorizedDriving=" + authorizedDriving +
                ", ecoDrivingType=" + ecoDrivingType +
                ", ecoDrivingValue=" + ecoDrivingValue +
                ", overSpeeding=" + overSpeeding +
                ", bak1=" + bak1 +
                ", bak2=" + bak2 +
                '}';
    }
}
