/*
 * Gives, for a family name, the GPIO ports of that family and the inclusive pin-number span of
 * each port. getPortNameAndNumberRange picks the span of port letters and an optional PZ entry
 * from the family, then asks getPortNumberRange for each letter's span, which falls back to 0..15
 * for any port or family without its own case. The result is a TreeMap, so keys come out in string
 * order, with PZ after the lettered ports.
 */
package com.st.microxplorer.mcu.rif;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.Range;

/**
 * Local class representing the RIF/Awre value for a GPIO block. Can be defined as a record to simplify the code
 * Range are indicated as [x, y] so both ends x and y included
 * For instance to return [4, 13] for the PH check return Range.between(Integer.valueOf(4), Integer.valueOf(13));
 */

public record RifAwreGPIORecord(String FamilyName) {
    private Range<Integer> getPortNumberRange(String portName) {
        Range<Integer> portNumberRange;
        // A null FamilyName or portName makes the string switch throw NullPointerException. For
        // example, STM32MP21 with PH gives [4, 13], while PK on the same family reaches the
        // default and gives [0, 15].
        switch (FamilyName) {
            case "STM32MP21":
                switch (portName) {
                    case "PB":
                        portNumberRange = Range.between(Integer.valueOf(1), Integer.valueOf(15));
                        break;
                    case "PH":
                        portNumberRange = Range.between(Integer.valueOf(4), Integer.valueOf(13));
                        break;
                    case "PI":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(8));
                        break;
                    case "PC":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(13));
                        break;
                    default:
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(15));
                        break;
                }
                break;
            case "STM32MP23":
                switch (portName) {
                    case "PI":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(11));
                        break;
                    case "PH":
                        portNumberRange = Range.between(Integer.valueOf(2), Integer.valueOf(13));
                        break;
                    case "PC":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(13));
                        break;
                    default:
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(15));
                        break;
                }
                break;
            case "STM32MP25" :
                switch (portName) {
                    case "PH":
                        portNumberRange = Range.between(Integer.valueOf(2), Integer.valueOf(13));
                        break;
                    case "PK":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(7));
                        break;
                    case "PC":
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(13));
                        break;
                    default:
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(15));
                }
                break;
            // The inner switch has only a default, so every port of an unlisted family gets 0..15.
            default:
                switch (portName) {
                    default:
                        portNumberRange = Range.between(Integer.valueOf(0), Integer.valueOf(15));
                        break;
                }
                break;
        }
        return portNumberRange;
    }

    public Map<String, Range<Integer>> getPortNameAndNumberRange() {
        Range<Character> portNameRange;
        Range<Integer> portNumberRange;
        Map<String, Range<Integer>> portNameNumberRange = new TreeMap<>();
        // STM32MP21 and STM32MP23 stop at port I, while every other family, including STM32MP25
        // and any unknown name, runs A..K. PZ is added as 0..3 for STM32MP21 and as 0..9 in the
        // default branch, but STM32MP23 gets none.
        switch (FamilyName) {
            case "STM32MP21":
                portNameRange = Range.between('A','I');
                portNameNumberRange.put("PZ", Range.between(Integer.valueOf(0), Integer.valueOf(3)));
                break;
            case "STM32MP23":
                portNameRange = Range.between('A','I');
                break;
            default:
                portNameRange = Range.between('A','K');
                portNameNumberRange.put("PZ", Range.between(Integer.valueOf(0), Integer.valueOf(9)));
                break;
        }
        // Steps the letters by char increment, so STM32MP23 yields nine keys PA to PI, with PC [0,
        // 13], PH [2, 13], PI [0, 11] and the other six at [0, 15]. Each key is "P" plus the
        // letter, which matches the case labels in getPortNumberRange.
        for (char portName =  portNameRange.getMinimum(); portName <= portNameRange.getMaximum() ; portName++)
        {
            portNumberRange = getPortNumberRange("P" + portName);
            // The letters never reach Z, so no lettered key can overwrite the PZ entry put in
            // above.
            portNameNumberRange.put("P" + portName, portNumberRange);
        }
        return portNameNumberRange;
    }
}
