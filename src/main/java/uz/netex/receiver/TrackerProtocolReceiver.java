/*
 * Resolves a tracker's IMEI to its registered unit, its moving object and its fuel and CAN sensor
 * settings, then enriches each GPS track point of that tracker. getGpsUnit stores what it finds in
 * instance fields and returns an error code. setExtraFields then reads those fields to attach the
 * unit, object and staff to a point, run the engine-on processing and compute tank fuel values.
 * The fields hold only the most recent lookup, so getGpsUnit has to be called for an IMEI before
 * its points go through setExtraFields, and one instance serves one tracker at a time.
 */
package uz.netex.receiver;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.IOData;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Staff;
import uz.netex.fuelcontrol.core.CoreFuelControl;
import uz.netex.fuelcontrol.database.tables.CanDatchik;
import uz.netex.fuelcontrol.database.tables.FuelDatchik;
import uz.netex.service.DatchikDigitalService;

public class TrackerProtocolReceiver {	
	protected Logger log=Logger.getLogger(this.getClass().getName());

	protected GPSUnitMap gpsUnitMap;
	protected GpsUnitBig gpsUnit;
	protected MobjectBig mobjectBig;
	/**
	 * Both ids stay 0 when no unit or object was found; getGpsUnit tests unitId against 0, and
	 * getStaff queries with mobjectId as it stands.
	 */
	protected Long unitId = 0L;
	protected Long mobjectId = 0L;
        
        /**
         * Sensor settings of the current object; they are reset to null on each lookup and stay
         * null when none is configured or the lookup fails.
         */
        FuelDatchik fuelDatchik = null;
        CanDatchik canDatchik = null;
        
	public TrackerProtocolReceiver(GPSUnitMap gpsUnitMap) {
		this.gpsUnitMap = gpsUnitMap;		
	}
	
	/**
	 * Returns 0 when the unit is known, not blocked and linked to an object, and otherwise an
	 * error code from Constants. The checks run in order and a later one overwrites an earlier
	 * code. An unknown IMEI first gets ERR_IMEI_INCORRECT, but because it also has no object the
	 * method returns ERR_MOBJECT_NOT_FOUND; a blocked unit without an object likewise ends with
	 * ERR_MOBJECT_NOT_FOUND. A null or empty IMEI skips everything, returns 0 and leaves the
	 * previous lookup's fields in place.
	 */
	public int getGpsUnit(String imei) {
		int errorNum = 0;
		
		if(imei != null && imei.length() > 0) {
			// forget the unit, object and sensors resolved for the previous track
			unitId = 0L;
			mobjectId = 0L;
			mobjectBig = null;
			fuelDatchik = null;
			canDatchik = null;
			gpsUnit = CoreGpsUnitBig.getInstance().getByImei(imei);
			
			if(gpsUnit != null) {
				unitId = gpsUnit.getId();
				mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
				
				if(mobjectBig != null) {
					mobjectId = mobjectBig.getId();
				}
				
				try {
					// Any block value other than "A", including an empty one, marks the tracker
					// blocked and writes a journal notification; a null block counts as not
					// blocked.
					if(gpsUnit.getBlock() != null && !gpsUnit.getBlock().equals("A")) {
						DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "TeltonikaParser", Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED, imei, 0L);
						errorNum = Constants.ERR_TRACKER_BLOCKED;
					}
				} catch(Exception e) {
					// A failure in the block check is only logged, so errorNum keeps its value.
					log.error("Error in gpsUnitLocal");
                                }
			}
			
			// unitId is 0 here only when getByImei returned null; a blocked tracker already has a
			// non-zero code, so it is not journalled a second time.
			if(errorNum == 0 && unitId == 0) {
				DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "Parser", Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN, imei, 0L);
				errorNum = Constants.ERR_IMEI_INCORRECT;
			}
			
			// fuelDatchik and canDatchik are filled only when both the object and CoreFuelControl
			// exist; an exception is logged and keeps whatever was already assigned and the
			// current code.
			try {
				if(mobjectBig != null) {
					CoreFuelControl coreFuelControl = CoreFuelControl.getInstance();
					if(coreFuelControl != null) {
						fuelDatchik = coreFuelControl.getFuelDatchikByMobjectId(mobjectBig.getId());
                                                
                                                if(coreFuelControl.getCoreCanDatchik() != null) {
                                                    canDatchik = coreFuelControl.getCoreCanDatchik().getByMobjectId(mobjectBig.getId());
                                                }
                                        }
				} else {
					errorNum = Constants.ERR_MOBJECT_NOT_FOUND;
                                }
			} catch(Exception e) {
				log.error("TeltonikaParser Error in getting fuelDatchik");
                        }
		}
		
		return errorNum;
	}
	
	/**
	 * Looks up the staff assigned to the current object at the given time; with no resolved object
	 * the query runs with mobjectId 0.
	 */
	protected Staff getStaff(Timestamp time) {
		return CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, time);
	}
        
        /**
         * Fills whichever of fuel level and fuel litres the tracker did not send. This happens
         * only for a point with an object id, and only when the CAN settings enable CAN (useCan 1)
         * and give a tank size. When both values or neither is present the point is left
         * unchanged; at most one of the two conversions runs, because the first makes the second
         * one's condition false.
         */
        protected void setCanValues(GPSTrackPoint gpsTrackPoint) {
            if(
                    gpsTrackPoint != null && 
                    gpsTrackPoint.ioData != null && 
                    gpsTrackPoint.getMobjectId() != null &&
                    canDatchik != null &&
                    canDatchik.getUseCan() != null &&
                    canDatchik.getTankSize() != null &&
                    canDatchik.getUseCan() == 1
              ) {
                if(
                        gpsTrackPoint.ioData.getFuelLevelLitr() == null && 
                        gpsTrackPoint.ioData.getFuelLevel() != null
                  ) {
                    // With fuel level 500 and an 80-litre tank, 500 * 80 / 1000 = 40 litres; the
                    // cast to int drops any fraction.
                    Integer fuelLevelLitr = (int) (((gpsTrackPoint.ioData.getFuelLevel() * canDatchik.getTankSize())/1000f));
                    
                    gpsTrackPoint.ioData.setFuelLevelLitr(fuelLevelLitr);
                }
                
                if(
                        gpsTrackPoint.ioData.getFuelLevelLitr() != null && 
                        gpsTrackPoint.ioData.getFuelLevel() == null
                  ) {
                    // tankSize is a Float, so litres / tankSize divides in float: 40 litres of an
                    // 80-litre tank give 0.5, then 50.
                    Integer fuelLevel = (int) (((gpsTrackPoint.ioData.getFuelLevelLitr() / canDatchik.getTankSize())*100f));
                    
                    gpsTrackPoint.ioData.setFuelLevel(fuelLevel);
                }
            }
        }
        
        /**
         * Computes a calibrated value for each of up to two tanks from the sensor settings. A tank
         * is read only when its use flag is 1 and an input is chosen. If its ignition filter is 1
         * the engine must be on; if its speed filter is 1 and both speed and minimum are known,
         * the speed must be at least that minimum. The result is stored only when the raw reading
         * and all four coefficients are present; otherwise bak1 or bak2 keeps its previous value.
         */
        protected void setBakValues(GPSTrackPoint gpsTrackPoint, FuelDatchik fuelDatchik) {
            if(gpsTrackPoint != null && fuelDatchik != null) {
                
                boolean bak1CanGetValue = (fuelDatchik.getBak1Use() != null) && (fuelDatchik.getBak1Use() == 1) && (fuelDatchik.getBak1Input() != null);
                
                if(bak1CanGetValue && (fuelDatchik.getBak1FilterIgnitionOn() != null) && (fuelDatchik.getBak1FilterIgnitionOn() == 1)) {
                    bak1CanGetValue = (gpsTrackPoint.getEngineOn() == 1);
                }

                if(bak1CanGetValue && (fuelDatchik.getBak1FilterSpeedNonZero() != null) && (fuelDatchik.getBak1FilterSpeedNonZero() == 1) && (gpsTrackPoint.getSpeed() != null) && (fuelDatchik.getBak1FilterSpeedMin() != null)) {
                    bak1CanGetValue = (fuelDatchik.getBak1FilterSpeedMin() <= gpsTrackPoint.getSpeed());
                }
                
                if(bak1CanGetValue) {
                    Float fuelValueFromTracker = takeFuelDatchikValue(gpsTrackPoint.ioData, fuelDatchik.getBak1Input());
                    if(
                            fuelValueFromTracker != null &&
                            fuelDatchik.getBak1CoefA() != null &&
                            fuelDatchik.getBak1CoefB() != null &&
                            fuelDatchik.getBak1CoefC() != null &&
                            fuelDatchik.getBak1CoefD() != null
                      ) {
                        // The raw reading is divided by 1000 first, so 2500 becomes 2.5; with D 0,
                        // C 10, B 0 and A 0 the polynomial gives 25, which Math.round stores as
                        // bak1.
                        fuelValueFromTracker = fuelValueFromTracker / 1000f;

                        // cubic calibration polynomial: D + C*x + B*x^2 + A*x^3
                        float fuelValue = fuelDatchik.getBak1CoefD();

                        fuelValue += (fuelValueFromTracker * fuelDatchik.getBak1CoefC());
                        float fuelValueFromTracker2 = fuelValueFromTracker * fuelValueFromTracker;
                        fuelValue += (fuelValueFromTracker2 * fuelDatchik.getBak1CoefB());
                        float fuelValueFromTracker3 = fuelValueFromTracker2 * fuelValueFromTracker;
                        fuelValue += (fuelValueFromTracker3 * fuelDatchik.getBak1CoefA());

                        gpsTrackPoint.setBak1(Math.round(fuelValue));
                    }
                }
                
                // Tank 2 repeats the tank 1 steps with its own use flag, input, filters and
                // coefficients.
                boolean bak2CanGetValue = (fuelDatchik.getBak2Use() != null) && (fuelDatchik.getBak2Use() == 1) && (fuelDatchik.getBak2Input() != null);
                
                if(bak2CanGetValue && (fuelDatchik.getBak2FilterIgnitionOn() != null) && (fuelDatchik.getBak2FilterIgnitionOn() == 1)) {
                    bak2CanGetValue = (gpsTrackPoint.getEngineOn() == 1);
                }

                if(bak2CanGetValue && (fuelDatchik.getBak2FilterSpeedNonZero() != null) && (fuelDatchik.getBak2FilterSpeedNonZero() == 1) && (gpsTrackPoint.getSpeed() != null) && (fuelDatchik.getBak2FilterSpeedMin() != null)) {
                    bak2CanGetValue = (fuelDatchik.getBak2FilterSpeedMin() <= gpsTrackPoint.getSpeed());
                }
                
                if(bak2CanGetValue) {
                    Float fuelValueFromTracker = takeFuelDatchikValue(gpsTrackPoint.ioData, fuelDatchik.getBak2Input());
                    if(
                            fuelValueFromTracker != null &&
                            fuelDatchik.getBak2CoefA() != null &&
                            fuelDatchik.getBak2CoefB() != null &&
                            fuelDatchik.getBak2CoefC() != null &&
                            fuelDatchik.getBak2CoefD() != null
                      ) {
                        fuelValueFromTracker = fuelValueFromTracker / 1000f;

                        float fuelValue = fuelDatchik.getBak2CoefD();

                        fuelValue += (fuelValueFromTracker * fuelDatchik.getBak2CoefC());
                        float fuelValueFromTracker2 = fuelValueFromTracker * fuelValueFromTracker;
                        fuelValue += (fuelValueFromTracker2 * fuelDatchik.getBak2CoefB());
                        float fuelValueFromTracker3 = fuelValueFromTracker2 * fuelValueFromTracker;
                        fuelValue += (fuelValueFromTracker3 * fuelDatchik.getBak2CoefA());

                        gpsTrackPoint.setBak2(Math.round(fuelValue));
                    }
                }
            }
        }
        
        /**
         * Maps the configured input number to a tracker reading: 1 to 4 are the analog inputs, and
         * 11 and 12 are the two fuel level meters. Any other number, a missing reading or a null
         * argument gives null. Each reading is narrowed to a 16-bit short before the float
         * conversion, so only its low 16 bits count: 70000 becomes 4464 and 40000 becomes -25536.
         */
        private Float takeFuelDatchikValue(IOData iodata, Integer input) {
            if(iodata == null || input == null) {
                return null;
            }
            
            Float fuelValueFromTracker = null;
            switch (input) {
                case 1:
                    if(iodata.getAnalog1() != null) {
                        fuelValueFromTracker = (float) (iodata.getAnalog1().shortValue());
                    }
                    break;
                case 2:
                    if(iodata.getAnalog2() != null) {
                        fuelValueFromTracker = (float) (iodata.getAnalog2().shortValue());
                    }
                    break;
                case 3:
                    if(iodata.getAnalog3() != null) {
                        fuelValueFromTracker = (float) (iodata.getAnalog3().shortValue());
                    }
                    break;
                case 4:
                    if(iodata.getAnalog4() != null) {
                        fuelValueFromTracker = (float) (iodata.getAnalog4().shortValue());
                    }
                    break;
                case 11:
                    if(iodata.getFuelLevelMeter1() != null) {
                        fuelValueFromTracker = (float) iodata.getFuelLevelMeter1().shortValue();
                    }
                    break;
                case 12:
                    if(iodata.getFuelLevelMeter2() != null) {
                        fuelValueFromTracker = (float) iodata.getFuelLevelMeter2().shortValue();
                    }
                    break;
                default:
                    break;
            }
            
            return fuelValueFromTracker;
        }
	
	/**
	 * Attaches the looked-up unit, object and staff to the point, marks it online and sets dat to
	 * DAT_NA. It then runs the engine-on processing before the tank and CAN calculations; the
	 * ignition filter in setBakValues reads the point's engine-on value.
	 */
	protected void setExtraFields(GPSTrackPoint gpsTrackPoint) {
		gpsTrackPoint.setGpsUnitBig(gpsUnit);
		gpsTrackPoint.setMobjectBig(mobjectBig);		
		gpsTrackPoint.setStaff(getStaff(gpsTrackPoint.getDate()));
		gpsTrackPoint.setOnline((byte) 1);
                gpsTrackPoint.setDat(Constants.DAT_NA);
                
                try {
                    DatchikDigitalService datchikDigitalService = DatchikDigitalService.getInstance();
                    datchikDigitalService.processDataZajiganiye(gpsTrackPoint);
                } catch(Exception e) {
                    // A failure in the engine-on processing is logged, and the fuel calculations
                    // still run afterwards.
                    log.error("TeltonikaParser Engine On error");
                    e.printStackTrace();
                }
                
                setBakValues(gpsTrackPoint, fuelDatchik);
                setCanValues(gpsTrackPoint);
	}
}
