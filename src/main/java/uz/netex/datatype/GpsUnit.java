package uz.netex.datatype;

/**
 * A gps unit as GPSUnitMap's unused lookups name it; they return null and read no field of it.
 */
public class GpsUnit {
}
