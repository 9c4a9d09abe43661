/*
 * Carries one vehicle's fuel-sensor row between the database layer and the code that uses it, with
 * no logic of its own. Each field is a boxed Integer or Float, so a column left empty stays null
 * rather than turning into 0, and a reader must check for null before unboxing. Tank 1 and tank 2
 * each have one field group of the same shape.
 */
package uz.netex.fuelcontrol.database.tables;

/**
 * Fuel-sensor settings of one vehicle (a row of uzgps_fuel_datchik), for tank 1 and tank 2: whether
 * the tank is measured, the input channel, the ignition and minimum-speed filters, and the cubic
 * calibration litres = A*x^3 + B*x^2 + C*x + D of the raw value x/1000.
 */
public class FuelDatchik {
	/**
	 * Row key and vehicle key of the settings row; only mobjectId has a getter here.
	 */
	private Long id;
	private Long mobjectId;

	/**
	 * Tank 1 group: whether the tank is used, its input channel, and its ignition and speed filter
	 * settings, all Integer and null when unset.
	 */
	private Integer bak1Use;
	private Integer bak1Input;
	private Integer bak1FilterIgnitionOn;
	private Integer bak1FilterSpeedNonZero;
	private Integer bak1FilterSpeedMin;
	/**
	 * Tank 1 coefficients A to D, held as Float and returned unchanged by their getters, so any
	 * scaling of the raw sensor value and the polynomial itself are computed by the caller.
	 */
	private Float bak1CoefA;
	private Float bak1CoefB;
	private Float bak1CoefC;
	private Float bak1CoefD;

	/**
	 * Tank 2 group, field for field the same shape as tank 1; nothing ties the two groups
	 * together, so each tank is set and read on its own.
	 */
	private Integer bak2Use;
	private Integer bak2Input;
	private Integer bak2FilterIgnitionOn;
	private Integer bak2FilterSpeedNonZero;
	private Integer bak2FilterSpeedMin;
	/**
	 * Tank 2 coefficients, kept apart from tank 1's so the two tanks can carry different
	 * calibrations.
	 */
	private Float bak2CoefA;
	private Float bak2CoefB;
	private Float bak2CoefC;
	private Float bak2CoefD;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMobjectId() {
		return mobjectId;
	}

	public void setMobjectId(Long mobjectId) {
		this.mobjectId = mobjectId;
	}

	public Integer getBak1Use() {
		return bak1Use;
	}

	public void setBak1Use(Integer bak1Use) {
		this.bak1Use = bak1Use;
	}

	public Integer getBak1Input() {
		return bak1Input;
	}

	public void setBak1Input(Integer bak1Input) {
		this.bak1Input = bak1Input;
	}

	public Integer getBak1FilterIgnitionOn() {
		return bak1FilterIgnitionOn;
	}

	public void setBak1FilterIgnitionOn(Integer bak1FilterIgnitionOn) {
		this.bak1FilterIgnitionOn = bak1FilterIgnitionOn;
	}

	public Integer getBak1FilterSpeedNonZero() {
		return bak1FilterSpeedNonZero;
	}

	public void setBak1FilterSpeedNonZero(Integer bak1FilterSpeedNonZero) {
		this.bak1FilterSpeedNonZero = bak1FilterSpeedNonZero;
	}

	public Integer getBak1FilterSpeedMin() {
		return bak1FilterSpeedMin;
	}

	public void setBak1FilterSpeedMin(Integer bak1FilterSpeedMin) {
		this.bak1FilterSpeedMin = bak1FilterSpeedMin;
	}

	public Float getBak1CoefA() {
		return bak1CoefA;
	}

	public void setBak1CoefA(Float bak1CoefA) {
		this.bak1CoefA = bak1CoefA;
	}

	public Float getBak1CoefB() {
		return bak1CoefB;
	}

	public void setBak1CoefB(Float bak1CoefB) {
		this.bak1CoefB = bak1CoefB;
	}

	public Float getBak1CoefC() {
		return bak1CoefC;
	}

	public void setBak1CoefC(Float bak1CoefC) {
		this.bak1CoefC = bak1CoefC;
	}

	public Float getBak1CoefD() {
		return bak1CoefD;
	}

	public void setBak1CoefD(Float bak1CoefD) {
		this.bak1CoefD = bak1CoefD;
	}

	public Integer getBak2Use() {
		return bak2Use;
	}

	public void setBak2Use(Integer bak2Use) {
		this.bak2Use = bak2Use;
	}

	public Integer getBak2Input() {
		return bak2Input;
	}

	public void setBak2Input(Integer bak2Input) {
		this.bak2Input = bak2Input;
	}

	public Integer getBak2FilterIgnitionOn() {
		return bak2FilterIgnitionOn;
	}

	public void setBak2FilterIgnitionOn(Integer bak2FilterIgnitionOn) {
		this.bak2FilterIgnitionOn = bak2FilterIgnitionOn;
	}

	public Integer getBak2FilterSpeedNonZero() {
		return bak2FilterSpeedNonZero;
	}

	public void setBak2FilterSpeedNonZero(Integer bak2FilterSpeedNonZero) {
		this.bak2FilterSpeedNonZero = bak2FilterSpeedNonZero;
	}

	public Integer getBak2FilterSpeedMin() {
		return bak2FilterSpeedMin;
	}

	public void setBak2FilterSpeedMin(Integer bak2FilterSpeedMin) {
		this.bak2FilterSpeedMin = bak2FilterSpeedMin;
	}

	public Float getBak2CoefA() {
		return bak2CoefA;
	}

	public void setBak2CoefA(Float bak2CoefA) {
		this.bak2CoefA = bak2CoefA;
	}

	public Float getBak2CoefB() {
		return bak2CoefB;
	}

	public void setBak2CoefB(Float bak2CoefB) {
		this.bak2CoefB = bak2CoefB;
	}

	public Float getBak2CoefC() {
		return bak2CoefC;
	}

	public void setBak2CoefC(Float bak2CoefC) {
		this.bak2CoefC = bak2CoefC;
	}

	public Float getBak2CoefD() {
		return bak2CoefD;
	}

	public void setBak2CoefD(Float bak2CoefD) {
		this.bak2CoefD = bak2CoefD;
	}
}
