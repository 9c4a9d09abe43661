/*
 * Plain holder for a time, a current and a last speed, two further time totals, five byte status
 * fields and two nullable Integer values. Every field is private and is read and written only
 * through its own getter and setter, with no logic linking one field to another.
 */
package uz.netex.datatype;

public class LastPointDataHelper {
    /**
     * time, time_with_speed, time_0_speed and speed_last all start at 0.
     */
    private long time = 0;
    /**
     * speed starts at -1 rather than 0, so a fresh helper can be told apart from one whose speed
     * was explicitly set to zero.
     */
    private int speed = -1;
    private long time_with_speed = 0;
    private long time_0_speed = 0;
    private int speed_last = 0;
    /**
     * The five status fields start at -1, so an untouched status differs from one a caller has
     * explicitly set to 0.
     */
    private byte engineOn = -1;
    private byte online = -1;
    private byte sosPressed = -1;
    private byte audioCall = -1;
    private byte doorOpen = -1;

    /**
     * bak1 and bak2 have no default and stay null until set, so a caller unboxing them to int must
     * check for null first.
     */
    private Integer bak1;
    private Integer bak2;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime_0_speed() {
        return time_0_speed;
    }

    public void setTime_0_speed(long time_0_speed) {
        this.time_0_speed = time_0_speed;
    }

    public long getTime_with_speed() {
        return time_with_speed;
    }

    public void setTime_with_speed(long time_with_speed) {
        this.time_with_speed = time_with_speed;
    }

    public int getSpeed_last() {
        return speed_last;
    }

    public void setSpeed_last(int speed_last) {
        this.speed_last = speed_last;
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

    public byte getSosPressed() {
        return sosPressed;
    }

    public void setSosPressed(byte sosPressed) {
        this.sosPressed = sosPressed;
    }

    public byte getAudioCall() {
        return audioCall;
    }

    public void setAudioCall(byte audioCall) {
        this.audioCall = audioCall;
    }

    public byte getDoorOpen() {
        return doorOpen;
    }

    public void setDoorOpen(byte doorOpen) {
        this.doorOpen = doorOpen;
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

    @Override
    public String toString() {
        return "LastPointDataHelper{" +
                "time=" + time +
                ", speed=" + speed +
                ", time_with_speed=" + time_with_speed +
                ", time_0_speed=" + time_0_speed +
                ", speed_last=" + speed_last +
                ", engineOn=" + engineOn +
                ", online=" + online +
                ", sosPressed=" + sosPressed +
                ", audioCall=" + audioCall +
                ", doorOpen=" + doorOpen +
                ", bak1=" + bak1 +
                ", bak2=" + bak2 +
                '}';
    }
}
