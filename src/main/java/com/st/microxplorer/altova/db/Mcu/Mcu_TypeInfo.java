/*
 * Builds static schema metadata that a data-binding runtime reads through InfoBinderInterface: a
 * namespace table, a type table and a member table, all filled once during class initialization.
 * Each nested _altova_mi_ class gives one type a half-open range [begin, end) of absolute indices
 * into members. The _altova_ti_ constants give each type's position in types, and the _altova_ni
 * constants index namespaces. TypeInfo entries hold member ranges, and MemberInfo entries hold
 * owner and value type indices, so the tables point at one another by position alone. Any index
 * change must be matched across constants, constructor arguments and array sizes.
 */
package com.st.microxplorer.altova.db.Mcu;

import com.altova.typeinfo.FacetInfo;
import com.altova.typeinfo.InfoBinderInterface;
import com.altova.typeinfo.MemberInfo;
import com.altova.typeinfo.NamespaceInfo;
import com.altova.typeinfo.TypeInfo;
import com.altova.xml.Xs;

//Binder for this schema

public class Mcu_TypeInfo {


    /**
     * Member index range for types[0]. Every constant is an absolute position in members, not an
     * offset from begin, so _IP = 10 selects members[10], the "IP" element whose value type is 5
     * (IPType). Positions 0 to 9 hold attributes (empty namespace, kind 2). Positions 10 to 30
     * hold elements in the schema namespace (kind 0).
     */
    public static class _altova_mi_altova_McuType {
        /**
         * begin is inclusive and end is exclusive. These match the fifth and sixth arguments of
         * types[0], 0 and 31, so the type owns 31 members.
         */
        public static final int begin = 0;

        /**
         * members[0] is a string (type 54) attribute with 1 in its second-to-last slot; members[1]
         * (RPN) has 0 there.
         */
        public static final int _RefName  = 0;
        public static final int _RPN  = 1;
        public static final int _Family  = 2;
        public static final int _Line  = 3;
        /**
         * The constant carries a "2" suffix, but members[4] is named "Package". Lookups go by
         * index, so the spelling of the constant does not have to match the schema name.
         */
        public static final int _Package2  = 4;
        public static final int _HasPowerPad  = 5;
        public static final int _DBVersion  = 6;
        public static final int _IOType  = 7;
        public static final int _FwLibrary  = 8;
        /**
         * members[9] (ClockTree) uses value type 26 (anySimpleType), not the string type 54 used
         * by most sibling attributes.
         */
        public static final int _ClockTree  = 9;
        /**
         * This is the first element of McuType. From here to 30, each entry has
         * namespace-qualified elements with 0 and -1 in the last two slots.
         */
        public static final int _IP  = 10;
        public static final int _Pin  = 11;
        /**
         * members[12] (Flash) has value type 62, the anonymous type built on int. Core at 13 uses
         * 61, the one built on string.
         */
        public static final int _Flash  = 12;
        public static final int _Core  = 13;
        public static final int _Frequency  = 14;
        public static final int _FPU  = 15;
        public static final int _E2prom  = 16;
        public static final int _Ram  = 17;
        public static final int _CCMRam  = 18;
        public static final int _IONb  = 19;
        public static final int _Voltage  = 20;
        public static final int _Current  = 21;
        public static final int _Temperature  = 22;
        public static final int _Die  = 23;
        public static final int _Context  = 24;
        public static final int _TrustZone  = 25;
        public static final int _ContextProject  = 26;
        public static final int _GentypeFirmware  = 27;
        public static final int _LPBAM  = 28;
        public static final int _BootPath  = 29;
        public static final int _MemoryMap  = 30;

        /**
         * end 31 equals the next class's begin, so consecutive ranges tile the member table
         * without gaps or overlap.
         */
        public static final int end = 31;
    }

    /**
     * Range 31..35 for types[1]. That type is named "Mcu", unlike the anonymous types 2 to 14. Its
     * four members are elements with 1 in the last slot, rather than the -1 used by McuType's
     * elements.
     */
    public static class _altova_mi_altova_Mcu2 {
        public static final int begin = 31;

        public static final int _Condition  = 31;
        public static final int _Context  = 32;
        /**
         * _Mcu3 selects members[33], an element named "Mcu" whose value type is 0 (McuType). This
         * is how a document's main content reaches the 31 McuType members.
         */
        public static final int _Mcu3  = 33;
        public static final int _SpecificParameter  = 34;

        public static final int end = 35;
    }

    /**
     * Range 35..37 for anonymous types[2]. Both members are string attributes with 1 in the
     * second-to-last slot.
     */
    public static class _altova_mi_altova_ConditionType {
        public static final int begin = 35;

        public static final int _Expression  = 35;
        public static final int _Diagnostic  = 36;

        public static final int end = 37;
    }

    /**
     * Range 37..48 for types[3]. All eleven members are attributes, with no child elements.
     */
    public static class _altova_mi_altova_ContextType {
        public static final int begin = 37;

        /**
         * members[37] uses value type 26 (anySimpleType), while the neighbouring name attributes
         * use 54 (string).
         */
        public static final int _Name  = 37;
        public static final int _ShortName  = 38;
        public static final int _LongName  = 39;
        public static final int _Core  = 40;
        /**
         * members[41] (Secure) has value type 30, the boolean type.
         */
        public static final int _Secure  = 41;
        public static final int _GenType  = 42;
        public static final int _GroupName  = 43;
        public static final int _GroupShortName  = 44;
        public static final int _SemaphoreSuffix  = 45;
        public static final int _Comment  = 46;
        public static final int _PowerDomain  = 47;

        public static final int end = 48;
    }

    /**
     * Range 48..51 for types[4]. It has two attributes and one repeating PossibleValue element
     * (members[50]) whose value type is 61.
     */
    public static class _altova_mi_altova_SpecificParameterType {
        public static final int begin = 48;

        public static final int _Name  = 48;
        public static final int _DefaultValue  = 49;
        public static final int _PossibleValue  = 50;

        public static final int end = 51;
    }

    /**
     * Range 51..61 for types[5]. It has eight attributes followed by two repeating child elements,
     * SpecificParameter (type 4) and ContextSplit (type 6).
     */
    public static class _altova_mi_altova_IPType {
        public static final int begin = 51;

        public static final int _InstanceName  = 51;
        public static final int _Name  = 52;
        public static final int _Version  = 53;
        public static final int _ClockEnableMode  = 54;
        public static final int _ConfigFile  = 55;
        /**
         * members[56] (AccessControl) is boolean-typed (30); the other IPType attributes are
         * strings.
         */
        public static final int _AccessControl  = 56;
        public static final int _PowerDomain  = 57;
        public static final int _IPContextCoupling  = 58;
        public static final int _SpecificParameter  = 59;
        public static final int _ContextSplit  = 60;

        public static final int end = 61;
    }

    /**
     * Range 61..63 for types[6]. It pairs a Name attribute with repeating ContextIP children of
     * type 7, giving an IP, ContextSplit, ContextIP nesting.
     */
    public static class _altova_mi_altova_ContextSplitType {
        public static final int begin = 61;

        public static final int _Name  = 61;
        public static final int _ContextIP  = 62;

        public static final int end = 63;
    }

    /**
     * Range 63..72 for types[7]. It has nine attributes only. Members 64 to 66 are booleans (type
     * 30), and the rest are strings or anySimpleType.
     */
    public static class _altova_mi_altova_ContextIPType {
        public static final int begin = 63;

        public static final int _ContextName  = 63;
        public static final int _DefaultSelection  = 64;
        public static final int _InitializerForced  = 65;
        public static final int _ForcedSelection  = 66;
        public static final int _ValidatedOnSelect  = 67;
        public static final int _DevalidatedOnSelect  = 68;
        public static final int _SynchronizedContexts  = 69;
        public static final int _InversedAssignment  = 70;
        public static final int _ContextProject  = 71;

        public static final int end = 72;
    }

    /**
     * Range 72..79 for types[8]. It has five attributes, with Position and Name marked 1 in the
     * second-to-last slot. These are followed by repeating Signal (type 9) and Condition (type 2)
     * elements.
     */
    public static class _altova_mi_altova_PinType {
        public static final int begin = 72;

        public static final int _Position  = 72;
        public static final int _Name  = 73;
        public static final int _Variant  = 74;
        public static final int _Type  = 75;
        public static final int _RequestToSecureIP  = 76;
        public static final int _Signal  = 77;
        public static final int _Condition  = 78;

        public static final int end = 79;
    }

    /**
     * Range 79..81 for types[9]. It has two string attributes, and only Name has 1 in the
     * second-to-last slot.
     */
    public static class _altova_mi_altova_SignalType {
        public static final int begin = 79;

        public static final int _Name  = 79;
        public static final int _IOModes  = 80;

        public static final int end = 81;
    }

    /**
     * Range 81..83 for types[10]. Both attributes are double-typed (35) and carry 0 in the
     * second-to-last slot.
     */
    public static class _altova_mi_altova_VoltageType {
        public static final int begin = 81;

        public static final int _Min  = 81;
        public static final int _Max  = 82;

        public static final int end = 83;
    }

    /**
     * Range 83..85 for types[11], with two double attributes shaped like VoltageType.
     */
    public static class _altova_mi_altova_CurrentType {
        public static final int begin = 83;

        public static final int _Lowest  = 83;
        public static final int _Run  = 84;

        public static final int end = 85;
    }

    /**
     * Range 85..87 for types[12], with the same double Min/Max layout as VoltageType but a
     * separate member range.
     */
    public static class _altova_mi_altova_TemperatureType {
        public static final int begin = 85;

        public static final int _Min  = 85;
        public static final int _Max  = 86;

        public static final int end = 87;
    }

    /**
     * Range 87..91 for types[13]. All four attributes have value type 26 and carry 1 in the
     * second-to-last slot.
     */
    public static class _altova_mi_altova_ContextProjectType {
        public static final int begin = 87;

        public static final int _Name  = 87;
        public static final int _Comment  = 88;
        public static final int _Attributes  = 89;
        public static final int _Contexts  = 90;

        public static final int end = 91;
    }

    /**
     * Range 91..93 for types[14]. It is the last schema-namespace type, so its end 93 is where the
     * built-in xs types begin.
     */
    public static class _altova_mi_altova_GentypeFirmwareType {
        public static final int begin = 91;

        public static final int _GenType  = 91;
        public static final int _FirmwareName  = 92;

        public static final int end = 93;
    }

    /**
     * This and the following xs classes until anyType have begin equal to end (93), so they own no
     * members. Iterating their range visits nothing.
     */
    public static class _altova_mi_xs_altova_ENTITIES {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_ENTITY {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_ID {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_IDREF {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_IDREFS {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_NCName {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_NMTOKEN {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_NMTOKENS {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_NOTATION {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_Name {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_QName {
        public static final int begin = 93;


        public static final int end = 93;
    }

    public static class _altova_mi_xs_altova_anySimpleType {
        public static final int begin = 93;


        public static final int end = 93;
    }

    /**
     * This is the only built-in xs type with a member: members[93], an unnamed entry with value
     * type 26 and -1 in the last slot.
     */
    public static class _altova_mi_xs_altova_anyType {
        public static final int begin = 93;

        public static final int _unnamed  = 93;

        public static final int end = 94;
    }

    /**
     * From here on, the empty ranges sit at 94, because anyType's single member advanced the
     * running index by one.
     */
    public static class _altova_mi_xs_altova_anyURI {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_base64Binary {
        public static final int begin = 94;


        public static final int end = 94;
    }

    /**
     * The "2" suffix here and on byte2, double2, float2, int2, long2, short2 and string2 differs
     * from the plain names in types, such as "boolean" in types[30].
     */
    public static class _altova_mi_xs_altova_boolean2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_byte2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_date {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_dateTime {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_decimal {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_double2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_duration {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_float2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_gDay {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_gMonth {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_gMonthDay {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_gYear {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_gYearMonth {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_hexBinary {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_int2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_integer {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_language {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_long2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_negativeInteger {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_nonNegativeInteger {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_nonPositiveInteger {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_normalizedString {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_positiveInteger {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_short2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_string2 {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_time {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_token {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_unsignedByte {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_unsignedInt {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_unsignedLong {
        public static final int begin = 94;


        public static final int end = 94;
    }

    public static class _altova_mi_xs_altova_unsignedShort {
        public static final int begin = 94;


        public static final int end = 94;
    }

    /**
     * Range 94..95 for types[61]. Its one unnamed member, members[94], holds a string value (type
     * 54).
     */
    public static class _altova_mi_xs_altova_stringType {
        public static final int begin = 94;

        public static final int _unnamed  = 94;

        public static final int end = 95;
    }

    /**
     * Range 95..96 for types[62]. Its unnamed members[95] holds an int value (type 44). This end
     * value, 96, sets the size of the member array.
     */
    public static class _altova_mi_xs_altova_intType {
        public static final int begin = 95;

        public static final int _unnamed  = 95;

        public static final int end = 96;
    }



//BEGIN BINDER
    public static final int _altova_ni = 0;


    /**
     * Index of the XML Schema namespace entry in namespaces. _altova_ni = 0 is the schema's own
     * namespace.
     */
    public static final int _altova_ni_xs = 1;

//NAMESPACES TABLE
    public static InfoBinderInterface binder = new InfoBinder();
    /**
     * Each entry pairs a namespace URI and prefix with a half-open range of type indices: 0..15
     * for the schema's own types and 15..63 for the xs types. Together they cover all 63 entries
     * of types.
     */
    public static final NamespaceInfo namespaces [] =  {
            new NamespaceInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "", 0, 15),
            new NamespaceInfo(binder, "http://www.w3.org/2001/XMLSchema", "xs", 15, 63)
    };

//TYPES TABLE
    public static final int _altova_tif = 0;

    /**
     * Each _altova_ti_ constant equals the slot filled in initTypes0, so _altova_ti_altova_IPType
     * = 5 corresponds to types[5].
     */
    public static final int _altova_ti_altova_McuType = 0;
    public static final int _altova_ti_altova_Mcu2 = 1;
    public static final int _altova_ti_altova_ConditionType = 2;
    public static final int _altova_ti_altova_ContextType = 3;
    public static final int _altova_ti_altova_SpecificParameterType = 4;
    public static final int _altova_ti_altova_IPType = 5;
    public static final int _altova_ti_altova_ContextSplitType = 6;
    public static final int _altova_ti_altova_ContextIPType = 7;
    public static final int _altova_ti_altova_PinType = 8;
    public static final int _altova_ti_altova_SignalType = 9;
    public static final int _altova_ti_altova_VoltageType = 10;
    public static final int _altova_ti_altova_CurrentType = 11;
    public static final int _altova_ti_altova_TemperatureType = 12;
    public static final int _altova_ti_altova_ContextProjectType = 13;
    public static final int _altova_ti_altova_GentypeFirmwareType = 14;

    /**
     * Exclusive end of the schema namespace's types, which is why it equals _altova_tif_xs, the
     * first xs type.
     */
    public static final int _altova_til = 15;
    public static final int _altova_tif_xs = 15;

    public static final int _altova_ti_xs_altova_ENTITIES = 15;

    public static final int _altova_ti_xs_altova_ENTITY = 16;

    public static final int _altova_ti_xs_altova_ID = 17;

    public static final int _altova_ti_xs_altova_IDREF = 18;

    public static final int _altova_ti_xs_altova_IDREFS = 19;

    public static final int _altova_ti_xs_altova_NCName = 20;


    public static final int _altova_ti_xs_altova_NMTOKEN = 21;

    public static final int _altova_ti_xs_altova_NMTOKENS = 22;

    public static final int _altova_ti_xs_altova_NOTATION = 23;

    public static final int _altova_ti_xs_altova_Name = 24;

    public static final int _altova_ti_xs_altova_QName = 25;

    public static final int _altova_ti_xs_altova_anySimpleType = 26;

    /**
     * anyType is index 27, the fourth argument of the anonymous schema types 2 through 14.
     */
    public static final int _altova_ti_xs_altova_anyType = 27;

    public static final int _altova_ti_xs_altova_anyURI = 28;

    public static final int _altova_ti_xs_altova_base64Binary = 29;

    public static final int _altova_ti_xs_altova_boolean2 = 30;


    public static final int _altova_ti_xs_altova_byte2 = 31;


    public static final int _altova_ti_xs_altova_date = 32;

    public static final int _altova_ti_xs_altova_dateTime = 33;

    public static final int _altova_ti_xs_altova_decimal = 34;

    public static final int _altova_ti_xs_altova_double2 = 35;

    public static final int _altova_ti_xs_altova_duration = 36;

    public static final int _altova_ti_xs_altova_float2 = 37;

    public static final int _altova_ti_xs_altova_gDay = 38;

    public static final int _altova_ti_xs_altova_gMonth = 39;

    public static final int _altova_ti_xs_altova_gMonthDay = 40;

    public static final int _altova_ti_xs_altova_gYear = 41;

    public static final int _altova_ti_xs_altova_gYearMonth = 42;

    public static final int _altova_ti_xs_altova_hexBinary = 43;
    public static final int _altova_ti_xs_altova_int2 = 44;
    public static final int _altova_ti_xs_altova_integer = 45;
    public static final int _altova_ti_xs_altova_language = 46;
    public static final int _altova_ti_xs_altova_long2 = 47;
    public static final int _altova_ti_xs_altova_negativeInteger = 48;
    public static final int _altova_ti_xs_altova_nonNegativeInteger = 49;
    public static final int _altova_ti_xs_altova_nonPositiveInteger = 50;
    public static final int _altova_ti_xs_altova_normalizedString = 51;
    public static final int _altova_ti_xs_altova_positiveInteger = 52;
    public static final int _altova_ti_xs_altova_short2 = 53;
    public static final int _altova_ti_xs_altova_string2 = 54;
    public static final int _altova_ti_xs_altova_time = 55;
    public static final int _altova_ti_xs_altova_token = 56;
    public static final int _altova_ti_xs_altova_unsignedByte = 57;
    public static final int _altova_ti_xs_altova_unsignedInt = 58;
    public static final int _altova_ti_xs_altova_unsignedLong = 59;
    public static final int _altova_ti_xs_altova_unsignedShort = 60;
    public static final int _altova_ti_xs_altova_stringType = 61;
    public static final int _altova_ti_xs_altova_intType = 62;

    /**
     * Exclusive end of the xs types. It equals the length of types and the upper bound in
     * namespaces[1].
     */
    public static final int _altova_til_xs = 63;

    /**
     * Built eagerly while the class initializes. Each TypeInfo receives binder, which is already
     * assigned at this point.
     */
    public static final TypeInfo[] types = new TypeInfoCreator().createTypes(binder);

    /**
     * Only fills the type table. It holds no state of its own, so one throwaway instance is
     * enough.
     */
    private static class TypeInfoCreator {
         public TypeInfo[] createTypes(InfoBinderInterface binder) {
            // The size 63 must equal _altova_til_xs. A type added without growing this array would
            // cause an ArrayIndexOutOfBoundsException during class initialization.
            TypeInfo[] types = new TypeInfo[63]; 
            // One fill method covers all 63 slots, and any slot it skips would stay null.
            initTypes0(binder, types);
            return types;
        }


        private void initTypes0(InfoBinderInterface binder, TypeInfo[] types) {

            // The arguments are: namespace index 0, name, then 27 (anyType), then member range
            // 0..31, no facets, and 0 in the slot that elsewhere mirrors the whitespace facet. The
            // fourth argument follows XSD derivation in the xs entries, as in byte → 53 short → 44
            // int.
            types[0] = new TypeInfo(binder, 0, "McuType", 27, 0, 31, null, 0);
            // "Mcu" owns members 31..35, and its fourth value is 0, matching McuType's index
            // rather than the 27 used by the anonymous types.
            types[1] = new TypeInfo(binder, 0, "Mcu", 0, 31, 35, null, 0);
            // The empty name marks an anonymous type. Its range 35..37 must match
            // _altova_mi_altova_ConditionType.
            types[2] = new TypeInfo(binder, 0, "", 27, 35, 37, null, 0);
            types[3] = new TypeInfo(binder, 0, "", 27, 37, 48, null, 0);
            types[4] = new TypeInfo(binder, 0, "", 27, 48, 51, null, 0);
            types[5] = new TypeInfo(binder, 0, "", 27, 51, 61, null, 0);
            types[6] = new TypeInfo(binder, 0, "", 27, 61, 63, null, 0);
            types[7] = new TypeInfo(binder, 0, "", 27, 63, 72, null, 0);
            types[8] = new TypeInfo(binder, 0, "", 27, 72, 79, null, 0);
            types[9] = new TypeInfo(binder, 0, "", 27, 79, 81, null, 0);
            types[10] = new TypeInfo(binder, 0, "", 27, 81, 83, null, 0);
            types[11] = new TypeInfo(binder, 0, "", 27, 83, 85, null, 0);
            types[12] = new TypeInfo(binder, 0, "", 27, 85, 87, null, 0);
            types[13] = new TypeInfo(binder, 0, "", 27, 87, 91, null, 0);
            types[14] = new TypeInfo(binder, 0, "", 27, 91, 93, null, 0);
            // The eighth argument is 3 wherever the whitespace facet is "collapse", 2 for
            // "replace", 1 for "preserve" and 0 when there is no whitespace facet. It is a numeric
            // copy of that rule.
            types[15] = new TypeInfo(binder, 1, "ENTITIES", 26, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0),
                new FacetInfo(null, "minLength", "1", 1)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // The fourth argument, 20, points to NCName, and the ID and IDREF entries below do the
            // same.
            types[16] = new TypeInfo(binder, 1, "ENTITY", 20, 93, 93, null, 0 , Xs.AnySimpleTypeFormatter);
            types[17] = new TypeInfo(binder, 1, "ID", 20, 93, 93, null, 0 , Xs.AnySimpleTypeFormatter);
            types[18] = new TypeInfo(binder, 1, "IDREF", 20, 93, 93, null, 0 , Xs.AnySimpleTypeFormatter);
            types[19] = new TypeInfo(binder, 1, "IDREFS", 26, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0),
                new FacetInfo(null, "minLength", "1", 1)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // The pattern uses the XML Schema escapes \i and \c (name-start and name characters),
            // minus the colon. The base is 24 (Name).
            types[20] = new TypeInfo(binder, 1, "NCName", 24, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "pattern", "[\\i-[:]][\\c-[:]]*", 0)
        }, 0 , Xs.AnySimpleTypeFormatter);

            // NMTOKEN derives from 56 (token), so it inherits token's collapse rule. Its own facet
            // list gives only the pattern, hence the 0 in the whitespace slot.
            types[21] = new TypeInfo(binder, 1, "NMTOKEN", 56, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "pattern", "\\c+", 0)
        }, 0 , Xs.AnySimpleTypeFormatter);

            types[22] = new TypeInfo(binder, 1, "NMTOKENS", 26, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0),
                new FacetInfo(null, "minLength", "1", 1),
                new FacetInfo(null, "pattern", "\\c+", 0),
                new FacetInfo(null, "pattern", "\\c+", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            types[23] = new TypeInfo(binder, 1, "NOTATION", 26, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // Name also derives from token (56). NCName in turn derives from Name, so the chain
            // runs NCName → Name → token.
            types[24] = new TypeInfo(binder, 1, "Name", 56, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "pattern", "\\i\\c*", 0)
        }, 0 , Xs.AnySimpleTypeFormatter);

            types[25] = new TypeInfo(binder, 1, "QName", 26, 93, 93, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // This is the root of the xs simple types here, with no facets and an empty member
            // range at 93.
            types[26] = new TypeInfo(binder, 1, "anySimpleType", 0, 93, 93, null, 0 , Xs.AnySimpleTypeFormatter);
            // Range 93..94 covers members[93], the single unnamed member listed under
            // _altova_mi_xs_altova_anyType.
            types[27] = new TypeInfo(binder, 1, "anyType", 0, 93, 94, null, 0 , Xs.AnySimpleTypeFormatter);
            types[28] = new TypeInfo(binder, 1, "anyURI", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            types[29] = new TypeInfo(binder, 1, "base64Binary", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            types[30] = new TypeInfo(binder, 1, "boolean", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // Trace of the derivation chain: byte's fourth argument is 53 (short), short's is 44
            // (int), int's is 47 (long), long's is 45 (integer) and integer's is 34 (decimal).
            // Each step narrows the inclusive bounds, so byte's -128..127 sits inside short's
            // -32768..32767.
            types[31] = new TypeInfo(binder, 1, "byte", 53, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "-128", 0),
                new FacetInfo(null, "maxInclusive", "127", 0)
        }, 0 , Xs.IntegerFormatter);

            types[32] = new TypeInfo(binder, 1, "date", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DateFormatter);

            types[33] = new TypeInfo(binder, 1, "dateTime", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DateTimeFormatter);

            types[34] = new TypeInfo(binder, 1, "decimal", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DecimalFormatter);

            types[35] = new TypeInfo(binder, 1, "double", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DoubleFormatter);

            types[36] = new TypeInfo(binder, 1, "duration", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DurationFormatter);

            types[37] = new TypeInfo(binder, 1, "float", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.DoubleFormatter);

            types[38] = new TypeInfo(binder, 1, "gDay", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.GDayFormatter);

            types[39] = new TypeInfo(binder, 1, "gMonth", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.GMonthFormatter);

            types[40] = new TypeInfo(binder, 1, "gMonthDay", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.GMonthDayFormatter);

            types[41] = new TypeInfo(binder, 1, "gYear", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.GYearFormatter);

            types[42] = new TypeInfo(binder, 1, "gYearMonth", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.GYearMonthFormatter);

            types[43] = new TypeInfo(binder, 1, "hexBinary", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.HexBinaryFormatter);

            // int is the value type of members[95], the simple content of the anonymous type 62.
            types[44] = new TypeInfo(binder, 1, "int", 47, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "-2147483648", 0),
                new FacetInfo(null, "maxInclusive", "2147483647", 0)
        }, 0 , Xs.IntegerFormatter);

            // fractionDigits 0 and the pattern (an optional sign followed by digits) separate
            // integer from its base, decimal (34).
            types[45] = new TypeInfo(binder, 1, "integer", 34, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "fractionDigits", "0", 0),
                new FacetInfo(null, "pattern", "[\\-+]?[0-9]+", 0)
        }, 0 , Xs.IntegerFormatter);

            types[46] = new TypeInfo(binder, 1, "language", 56, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "pattern", "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*", 0)
        }, 0 , Xs.AnySimpleTypeFormatter);

            types[47] = new TypeInfo(binder, 1, "long", 45, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "-9223372036854775808", 0),
                new FacetInfo(null, "maxInclusive", "9223372036854775807", 0)
        }, 0 , Xs.IntegerFormatter);

            types[48] = new TypeInfo(binder, 1, "negativeInteger", 50, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "-1", 0)
        }, 0 , Xs.IntegerFormatter);

            types[49] = new TypeInfo(binder, 1, "nonNegativeInteger", 45, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "0", 0)
        }, 0 , Xs.IntegerFormatter);

            types[50] = new TypeInfo(binder, 1, "nonPositiveInteger", 45, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "0", 0)
        }, 0 , Xs.IntegerFormatter);

            // replace code 2 here contrasts with string's 1 (preserve) and token's 3 (collapse),
            // following the chain normalizedString → 54 string and token → 51 normalizedString.
            types[51] = new TypeInfo(binder, 1, "normalizedString", 54, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "replace", 0)
        }, 2 , Xs.AnySimpleTypeFormatter);

            types[52] = new TypeInfo(binder, 1, "positiveInteger", 49, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "1", 0)
        }, 0 , Xs.IntegerFormatter);

            types[53] = new TypeInfo(binder, 1, "short", 44, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "minInclusive", "-32768", 0),
                new FacetInfo(null, "maxInclusive", "32767", 0)
        }, 0 , Xs.IntegerFormatter);

            // string is value type 54, used by most attribute members in this schema.
            types[54] = new TypeInfo(binder, 1, "string", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "preserve", 0)
        }, 1 , Xs.AnySimpleTypeFormatter);

            types[55] = new TypeInfo(binder, 1, "time", 26, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.TimeFormatter);

            types[56] = new TypeInfo(binder, 1, "token", 51, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "whitespace", "collapse", 0)
        }, 3 , Xs.AnySimpleTypeFormatter);

            // Only the upper bound is given. The lower bound comes from the ancestors:
            // unsignedByte → 60 unsignedShort → 58 unsignedInt → 59 unsignedLong → 49
            // nonNegativeInteger, whose minInclusive is 0.
            types[57] = new TypeInfo(binder, 1, "unsignedByte", 60, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "255", 0)
        }, 0 , Xs.IntegerFormatter);

            types[58] = new TypeInfo(binder, 1, "unsignedInt", 59, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "4294967295", 0)
        }, 0 , Xs.IntegerFormatter);

            // 18446744073709551615 does not fit in a Java long. Keeping bounds as strings lets
            // this entry be built without overflow.
            types[59] = new TypeInfo(binder, 1, "unsignedLong", 49, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "18446744073709551615", 0)
        }, 0 , Xs.IntegerFormatter);

            types[60] = new TypeInfo(binder, 1, "unsignedShort", 58, 94, 94, new FacetInfo [] {
                    new FacetInfo(null, "maxInclusive", "65535", 0)
        }, 0 , Xs.IntegerFormatter);

            // This is the anonymous type behind _altova_mi_xs_altova_stringType, with range
            // 94..95. It uses AnySimpleTypeFormatter, while type 62 below uses IntegerFormatter.
            types[61] = new TypeInfo(binder, 1, "", 0, 94, 95, null, 0 , Xs.AnySimpleTypeFormatter);
            // This is the last entry, and its member range end 96 must equal the members array
            // size.
            types[62] = new TypeInfo(binder, 1, "", 0, 95, 96, null, 0 , Xs.IntegerFormatter);
         }



    }

//MEMBER TABLE
    public static final MemberInfo[] members = new MemberInfoCreator().createMembers(binder);

    /**
     * Only fills the member table, in the same pattern as TypeInfoCreator.
     */
    private static class MemberInfoCreator {


        public MemberInfo[] createMembers(InfoBinderInterface binder) {

            // The size 96 must equal the last range end, _altova_mi_xs_altova_intType.end.
            MemberInfo [] members = new MemberInfo[96];
            initMembers0(binder, members);
            return members;
        }


        private void initMembers0(InfoBinderInterface binder, MemberInfo [] members) {

            // The arguments are: namespace URI (empty for attributes), local name, owner type
            // index, value type index, kind (2 for every attribute here, 0 for every element),
            // then two counts. Attributes use 1 or 0 followed by 1, and repeating elements use 0
            // followed by -1.
            members[0] = new MemberInfo(binder, "", "RefName", 0, 54, 2, 1, 1);
            members[1] = new MemberInfo(binder, "", "RPN", 0, 54, 2, 0, 1);
            members[2] = new MemberInfo(binder, "", "Family", 0, 54, 2, 1, 1);
            members[3] = new MemberInfo(binder, "", "Line", 0, 54, 2, 1, 1);
            // The local name "Package" is paired with the constant _Package2 in
            // _altova_mi_altova_McuType.
            members[4] = new MemberInfo(binder, "", "Package", 0, 54, 2, 1, 1);
            // The value type is 30 (boolean). The 0 in the second-to-last slot distinguishes this
            // attribute from the ones above that carry 1.
            members[5] = new MemberInfo(binder, "", "HasPowerPad", 0, 30, 2, 0, 1);
            members[6] = new MemberInfo(binder, "", "DBVersion", 0, 54, 2, 1, 1);
            members[7] = new MemberInfo(binder, "", "IOType", 0, 54, 2, 1, 1);
            members[8] = new MemberInfo(binder, "", "FwLibrary", 0, 54, 2, 0, 1);
            members[9] = new MemberInfo(binder, "", "ClockTree", 0, 26, 2, 0, 1);
            // Elements carry the schema namespace URI, whereas attributes above use an empty one.
            // The value type 5 links each IP child to IPType and its members 51..61.
            members[10] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "IP", 0, 5, 0, 0, -1);
            members[11] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Pin", 0, 8, 0, 0, -1);
            members[12] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Flash", 0, 62, 0, 0, -1);
            members[13] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Core", 0, 61, 0, 0, -1);
            members[14] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Frequency", 0, 62, 0, 0, -1);
            members[15] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "FPU", 0, 61, 0, 0, -1);
            members[16] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "E2prom", 0, 62, 0, 0, -1);
            members[17] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Ram", 0, 62, 0, 0, -1);
            members[18] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "CCMRam", 0, 62, 0, 0, -1);
            members[19] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "IONb", 0, 62, 0, 0, -1);
            // Voltage, Current and Temperature (indices 20 to 22) use value types 10, 11 and 12,
            // each owning two double attributes.
            members[20] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Voltage", 0, 10, 0, 0, -1);
            members[21] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Current", 0, 11, 0, 0, -1);
            members[22] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Temperature", 0, 12, 0, 0, -1);
            members[23] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Die", 0, 61, 0, 0, -1);
            // This element uses type 3, and members[32] in the Mcu type reuses it, so two owners
            // share one ContextType description.
            members[24] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Context", 0, 3, 0, 0, -1);
            members[25] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "TrustZone", 0, 61, 0, 0, -1);
            members[26] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "ContextProject", 0, 13, 0, 0, -1);
            members[27] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "GentypeFirmware", 0, 14, 0, 0, -1);
            members[28] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "LPBAM", 0, 61, 0, 0, -1);
            members[29] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "BootPath", 0, 61, 0, 0, -1);
            members[30] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "MemoryMap", 0, 61, 0, 0, -1);
            // The owner is 1 (the "Mcu" type). Unlike McuType's elements, these four have 1 rather
            // than -1 in the last slot.
            members[31] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Condition", 1, 2, 0, 0, 1);
            members[32] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Context", 1, 3, 0, 0, 1);
            // The value type is 0, so this element's content is described by McuType's 31 members.
            members[33] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Mcu", 1, 0, 0, 0, 1);
            members[34] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "SpecificParameter", 1, 4, 0, 0, 1);
            // Owner 2 is ConditionType. Both its attributes are strings with 1 in the
            // second-to-last slot.
            members[35] = new MemberInfo(binder, "", "Expression", 2, 54, 2, 1, 1);
            members[36] = new MemberInfo(binder, "", "Diagnostic", 2, 54, 2, 1, 1);
            // The value type is 26 (anySimpleType) rather than 54, and the same holds for members
            // 61, 63, 87 to 90 and 92.
            members[37] = new MemberInfo(binder, "", "Name", 3, 26, 2, 1, 1);
            members[38] = new MemberInfo(binder, "", "ShortName", 3, 54, 2, 1, 1);
            members[39] = new MemberInfo(binder, "", "LongName", 3, 54, 2, 1, 1);
            members[40] = new MemberInfo(binder, "", "Core", 3, 54, 2, 1, 1);
            members[41] = new MemberInfo(binder, "", "Secure", 3, 30, 2, 0, 1);
            members[42] = new MemberInfo(binder, "", "GenType", 3, 54, 2, 0, 1);
            members[43] = new MemberInfo(binder, "", "GroupName", 3, 54, 2, 1, 1);
            members[44] = new MemberInfo(binder, "", "GroupShortName", 3, 54, 2, 1, 1);
            members[45] = new MemberInfo(binder, "", "SemaphoreSuffix", 3, 54, 2, 0, 1);
            members[46] = new MemberInfo(binder, "", "Comment", 3, 54, 2, 0, 1);
            members[47] = new MemberInfo(binder, "", "PowerDomain", 3, 54, 2, 0, 1);
            members[48] = new MemberInfo(binder, "", "Name", 4, 54, 2, 1, 1);
            members[49] = new MemberInfo(binder, "", "DefaultValue", 4, 54, 2, 0, 1);
            // PossibleValue repeats (-1) and uses value type 61, the anonymous string-content
            // type.
            members[50] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "PossibleValue", 4, 61, 0, 0, -1);
            members[51] = new MemberInfo(binder, "", "InstanceName", 5, 54, 2, 1, 1);
            members[52] = new MemberInfo(binder, "", "Name", 5, 54, 2, 1, 1);
            members[53] = new MemberInfo(binder, "", "Version", 5, 54, 2, 1, 1);
            members[54] = new MemberInfo(binder, "", "ClockEnableMode", 5, 54, 2, 0, 1);
            members[55] = new MemberInfo(binder, "", "ConfigFile", 5, 54, 2, 0, 1);
            members[56] = new MemberInfo(binder, "", "AccessControl", 5, 30, 2, 0, 1);
            members[57] = new MemberInfo(binder, "", "PowerDomain", 5, 54, 2, 0, 1);
            members[58] = new MemberInfo(binder, "", "IPContextCoupling", 5, 54, 2, 0, 1);
            // This reuses SpecificParameterType (4), which members[34] in the Mcu type also points
            // to.
            members[59] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "SpecificParameter", 5, 4, 0, 0, -1);
            members[60] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "ContextSplit", 5, 6, 0, 0, -1);
            // Owner 6 is ContextSplitType. The next entry links its ContextIP children to type 7.
            members[61] = new MemberInfo(binder, "", "Name", 6, 26, 2, 1, 1);
            members[62] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "ContextIP", 6, 7, 0, 0, -1);
            members[63] = new MemberInfo(binder, "", "ContextName", 7, 26, 2, 1, 1);
            members[64] = new MemberInfo(binder, "", "DefaultSelection", 7, 30, 2, 0, 1);
            members[65] = new MemberInfo(binder, "", "InitializerForced", 7, 30, 2, 0, 1);
            members[66] = new MemberInfo(binder, "", "ForcedSelection", 7, 30, 2, 0, 1);
            members[67] = new MemberInfo(binder, "", "ValidatedOnSelect", 7, 54, 2, 0, 1);
            members[68] = new MemberInfo(binder, "", "DevalidatedOnSelect", 7, 54, 2, 0, 1);
            members[69] = new MemberInfo(binder, "", "SynchronizedContexts", 7, 54, 2, 0, 1);
            members[70] = new MemberInfo(binder, "", "InversedAssignment", 7, 54, 2, 0, 1);
            members[71] = new MemberInfo(binder, "", "ContextProject", 7, 54, 2, 0, 1);
            // Owner 8 is PinType. Position and Name carry 1 in the second-to-last slot, and the
            // other three attributes carry 0.
            members[72] = new MemberInfo(binder, "", "Position", 8, 54, 2, 1, 1);
            members[73] = new MemberInfo(binder, "", "Name", 8, 54, 2, 1, 1);
            members[74] = new MemberInfo(binder, "", "Variant", 8, 54, 2, 0, 1);
            members[75] = new MemberInfo(binder, "", "Type", 8, 54, 2, 0, 1);
            members[76] = new MemberInfo(binder, "", "RequestToSecureIP", 8, 54, 2, 0, 1);
            members[77] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Signal", 8, 9, 0, 0, -1);
            // This uses type 2, the same ConditionType that members[31] in the Mcu type refers to.
            members[78] = new MemberInfo(binder, "http://mcd.rou.st.com/modules.php?name=mcu", "Condition", 8, 2, 0, 0, -1);
            members[79] = new MemberInfo(binder, "", "Name", 9, 54, 2, 1, 1);
            members[80] = new MemberInfo(binder, "", "IOModes", 9, 54, 2, 0, 1);
            // Owner 10 is VoltageType, and the value type 35 is double. Owners 11 and 12 repeat
            // the same layout.
            members[81] = new MemberInfo(binder, "", "Min", 10, 35, 2, 0, 1);
            members[82] = new MemberInfo(binder, "", "Max", 10, 35, 2, 0, 1);
            members[83] = new MemberInfo(binder, "", "Lowest", 11, 35, 2, 0, 1);
            members[84] = new MemberInfo(binder, "", "Run", 11, 35, 2, 0, 1);
            members[85] = new MemberInfo(binder, "", "Min", 12, 35, 2, 0, 1);
            members[86] = new MemberInfo(binder, "", "Max", 12, 35, 2, 0, 1);
            // Owner 13 is ContextProjectType. All four of its attributes use type 26 and carry 1
            // in the second-to-last slot.
            members[87] = new MemberInfo(binder, "", "Name", 13, 26, 2, 1, 1);
            members[88] = new MemberInfo(binder, "", "Comment", 13, 26, 2, 1, 1);
            members[89] = new MemberInfo(binder, "", "Attributes", 13, 26, 2, 1, 1);
            members[90] = new MemberInfo(binder, "", "Contexts", 13, 26, 2, 1, 1);
            members[91] = new MemberInfo(binder, "", "GenType", 14, 54, 2, 1, 1);
            members[92] = new MemberInfo(binder, "", "FirmwareName", 14, 26, 2, 1, 1);
            // This unnamed member belongs to anyType (27), holds anySimpleType values (26) and has
            // -1 in the last slot.
            members[93] = new MemberInfo(binder, "", "", 27, 26, 2, 0, -1);
            // This unnamed member belongs to type 61 and holds string values (54).
            members[94] = new MemberInfo(binder, "", "", 61, 54, 2, 1, 1);
            // This unnamed member belongs to type 62 and holds int values (44), matching that
            // type's IntegerFormatter.
            members[95] = new MemberInfo(binder, "", "", 62, 44, 2, 1, 1);
        }
    }


    /**
     * Exposes the three static arrays through the interface. The binder field and every TypeInfo,
     * NamespaceInfo and MemberInfo built with it share these same arrays.
     */
    public static class InfoBinder implements InfoBinderInterface {

        /**
         * Returns the static field itself, so a caller that writes into the array changes it for
         * every user of this class.
         */
        public NamespaceInfo[] getNamespaces() {
            return Mcu_TypeInfo.namespaces;
        }

        /**
         * The value comes from Mcu_TypeInfo.types, which is assigned during static initialization
         * after binder. A call made before that assignment completes would see null.
         */
        public TypeInfo[] getTypes() {
            return Mcu_TypeInfo.types;
        }

        /**
         * Returns the same array that MemberInfoCreator filled. Indices from the _altova_mi_
         * classes address it directly.
         */
        public MemberInfo[] getMembers() {
            return Mcu_TypeInfo.members;
        }
    }

}
