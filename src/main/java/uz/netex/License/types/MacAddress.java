package uz.netex.License.types;

/**
 * Element type of Serial's MAC address list. The serial neither writes nor parses that list, and
 * no caller uses a member of this class.
 */
public class MacAddress {
}
