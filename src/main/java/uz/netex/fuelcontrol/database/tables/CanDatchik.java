package uz.netex.fuelcontrol.database.tables;

/**
 * CAN fuel settings of one vehicle (a row of uzgps_can_datchik): whether the CAN fuel level is used,
 * and the tank size in litres. The size is a Float so that litres / tankSize is a float division.
 */
public class CanDatchik {
	/**
	 * Boxed so a column left null stays null; unboxing useCan or tankSize while null throws
	 * NullPointerException.
	 */
	private Long id;
	private Long mobjectId;
	private Integer useCan;
	/**
	 * Litres. It is the divisor for the CAN level, so a null or zero size gives no usable
	 * fraction.
	 */
	private Float tankSize;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMobjectId() {
		return mobjectId;
	}

	public void setMobjectId(Long mobjectId) {
		this.mobjectId = mobjectId;
	}

	public Integer getUseCan() {
		return useCan;
	}

	public void setUseCan(Integer useCan) {
		this.useCan = useCan;
	}

	public Float getTankSize() {
		return tankSize;
	}

	public void setTankSize(Float tankSize) {
		this.tankSize = tankSize;
	}
}
