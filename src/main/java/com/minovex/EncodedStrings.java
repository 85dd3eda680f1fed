/*
 * Holds six string constants, each built once at class initialization by an anonymous object whose
 * toString fills a fixed-length byte array and decodes it into a String. Every byte comes from an
 * int literal shifted right without sign by its own amount, then narrowed to byte. All six fields
 * are initialized in declaration order the first time the class is initialized, for example when
 * App reads encodedText3 while setting up logging. Each anonymous object keeps its own scratch
 * field, and nothing is shared between the constants.
 */
package com.minovex;

/**
 * Final and holding only static fields, so it is never instantiated or subclassed.
 */
public final class EncodedStrings {
    /**
     * The anonymous instance exists only for this one toString call; its result becomes the field
     * value and the object is then unreachable.
     */
    public static final String encodedText1 = new Object() {
        // Scratch value reused for every byte: each assignment overwrites the previous one, so
        // only the pairing of each assignment with the shift right after it matters.
        int t;

        @Override
        public String toString() {
            // The array length fixes how many bytes are decoded; every index from 0 to 34 is
            // written below.
            byte[] buf = new byte[35];
            t = 497240798;
            // >>> fills with zero bits, so negative literals are handled like positive ones, and
            // the (byte) cast keeps only the lowest 8 bits, giving a value from -128 to 127.
            buf[0] = (byte) (t >>> 18);
            t = -585658389;
            buf[1] = (byte) (t >>> 22);
            t = -16860665;
            buf[2] = (byte) (t >>> 7);
            t = 1036873897;
            buf[3] = (byte) (t >>> 8);
            t = -1419682586;
            buf[4] = (byte) (t >>> 6);
            t = -1871340669;
            buf[5] = (byte) (t >>> 17);
            t = -1598131648;
            buf[6] = (byte) (t >>> 18);
            t = 1941855866;
            buf[7] = (byte) (t >>> 9);
            t = 956531931;
            buf[8] = (byte) (t >>> 1);
            t = -292799091;
            buf[9] = (byte) (t >>> 13);
            t = 468641799;
            buf[10] = (byte) (t >>> 9);
            t = 1609856740;
            buf[11] = (byte) (t >>> 1);
            t = 2075446005;
            buf[12] = (byte) (t >>> 15);
            t = 1415363523;
            buf[13] = (byte) (t >>> 3);
            t = 649464745;
            buf[14] = (byte) (t >>> 6);
            t = 1113594139;
            buf[15] = (byte) (t >>> 6);
            t = 1643927224;
            buf[16] = (byte) (t >>> 24);
            t = 1689551201;
            buf[17] = (byte) (t >>> 15);
            t = 1679223649;
            buf[18] = (byte) (t >>> 3);
            t = -1385793211;
            buf[19] = (byte) (t >>> 8);
            t = -343193336;
            buf[20] = (byte) (t >>> 11);
            t = -1216974615;
            buf[21] = (byte) (t >>> 23);
            t = -1183948052;
            buf[22] = (byte) (t >>> 16);
            t = 1847925182;
            buf[23] = (byte) (t >>> 2);
            t = -1071158789;
            buf[24] = (byte) (t >>> 12);
            t = 180607840;
            buf[25] = (byte) (t >>> 17);
            t = -610042787;
            buf[26] = (byte) (t >>> 19);
            t = 1362572459;
            buf[27] = (byte) (t >>> 7);
            t = 935977103;
            buf[28] = (byte) (t >>> 23);
            t = -910743698;
            buf[29] = (byte) (t >>> 15);
            t = -797305078;
            buf[30] = (byte) (t >>> 7);
            t = -1318964903;
            buf[31] = (byte) (t >>> 7);
            t = -530151789;
            buf[32] = (byte) (t >>> 4);
            t = -487337022;
            buf[33] = (byte) (t >>> 11);
            t = -1224659020;
            buf[34] = (byte) (t >>> 8);
            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android; byte sequences that are not valid in that charset become replacement
            // characters.
            return new String(buf);
        }
    }.toString();

    /**
     * Built the same way as encodedText1, from 61 bytes.
     */
    public static final String encodedText2 = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[61];
            t = 1261700115;
            buf[0] = (byte) (t >>> 15);
            t = -2043382600;
            buf[1] = (byte) (t >>> 8);
            t = 927364269;
            buf[2] = (byte) (t >>> 8);
            t = -343880283;
            buf[3] = (byte) (t >>> 19);
            t = 1937152680;
            buf[4] = (byte) (t >>> 24);
            t = 660370416;
            buf[5] = (byte) (t >>> 21);
            t = 1512285689;
            buf[6] = (byte) (t >>> 5);
            t = -2028839017;
            buf[7] = (byte) (t >>> 9);
            t = 1097558608;
            buf[8] = (byte) (t >>> 11);
            t = 1986078798;
            buf[9] = (byte) (t >>> 16);
            t = 1383353630;
            buf[10] = (byte) (t >>> 16);
            t = 1668458147;
            buf[11] = (byte) (t >>> 16);
            t = 442460888;
            buf[12] = (byte) (t >>> 22);
            t = -1726318494;
            buf[13] = (byte) (t >>> 8);
            t = 585224507;
            buf[14] = (byte) (t >>> 20);
            t = -24960198;
            buf[15] = (byte) (t >>> 11);
            t = -1792359857;
            buf[16] = (byte) (t >>> 9);
            t = 424450656;
            buf[17] = (byte) (t >>> 6);
            t = -1693052690;
            buf[18] = (byte) (t >>> 22);
            t = 1416919538;
            buf[19] = (byte) (t >>> 8);
            t = -1909142137;
            buf[20] = (byte) (t >>> 15);
            t = -36840992;
            buf[21] = (byte) (t >>> 13);
            t = 1549503263;
            buf[22] = (byte) (t >>> 14);
            t = 876060167;
            buf[23] = (byte) (t >>> 15);
            t = -1951206248;
            buf[24] = (byte) (t >>> 19);
            t = -385039394;
            buf[25] = (byte) (t >>> 9);
            t = -414348746;
            buf[26] = (byte) (t >>> 20);
            t = -724431915;
            buf[27] = (byte) (t >>> 17);
            t = -85053954;
            buf[28] = (byte) (t >>> 5);
            t = 230363834;
            buf[29] = (byte) (t >>> 18);
            t = 933430720;
            buf[30] = (byte) (t >>> 5);
            t = -1602495721;
            buf[31] = (byte) (t >>> 3);
            t = 1455353142;
            buf[32] = (byte) (t >>> 5);
            t = -1535498630;
            buf[33] = (byte) (t >>> 16);
            t = 1709299021;
            buf[34] = (byte) (t >>> 21);
            t = 1053637483;
            buf[35] = (byte) (t >>> 3);
            t = 907508037;
            buf[36] = (byte) (t >>> 20);
            t = -169075452;
            buf[37] = (byte) (t >>> 6);
            t = -342880203;
            buf[38] = (byte) (t >>> 19);
            t = 61781220;
            buf[39] = (byte) (t >>> 7);
            t = -952157071;
            buf[40] = (byte) (t >>> 7);
            t = 1194316580;
            buf[41] = (byte) (t >>> 16);
            t = 1564072654;
            buf[42] = (byte) (t >>> 10);
            t = 469553047;
            buf[43] = (byte) (t >>> 10);
            t = 1250287718;
            buf[44] = (byte) (t >>> 13);
            t = 818735116;
            buf[45] = (byte) (t >>> 23);
            t = -1552537448;
            buf[46] = (byte) (t >>> 12);
            t = -58266904;
            buf[47] = (byte) (t >>> 1);
            t = 423729746;
            buf[48] = (byte) (t >>> 22);
            t = 75980518;
            buf[49] = (byte) (t >>> 1);
            t = 978504593;
            buf[50] = (byte) (t >>> 23);
            t = -1753198280;
            buf[51] = (byte) (t >>> 23);
            t = 1109605929;
            buf[52] = (byte) (t >>> 11);
            t = 1376504620;
            buf[53] = (byte) (t >>> 3);
            t = -619128367;
            buf[54] = (byte) (t >>> 2);
            t = 177676727;
            buf[55] = (byte) (t >>> 7);
            t = 1236499489;
            buf[56] = (byte) (t >>> 11);
            t = 539220189;
            buf[57] = (byte) (t >>> 1);
            t = -2057725776;
            buf[58] = (byte) (t >>> 14);
            t = 124414448;
            buf[59] = (byte) (t >>> 8);
            t = 181401655;
            buf[60] = (byte) (t >>> 17);
            // Decoded with the default charset, like the other constants.
            return new String(buf);
        }
    }.toString();

    /**
     * Ten bytes built the same way; App.initExceptionHandler passes this value to AppLog.init.
     */
    public static final String encodedText3 = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[10];
            t = 882057056;
            buf[0] = (byte) (t >>> 12);
            t = 922543701;
            buf[1] = (byte) (t >>> 4);
            t = 886657458;
            buf[2] = (byte) (t >>> 18);
            t = -903771027;
            buf[3] = (byte) (t >>> 10);
            t = 1446800141;
            buf[4] = (byte) (t >>> 9);
            t = -1366719024;
            buf[5] = (byte) (t >>> 10);
            t = 1239824009;
            buf[6] = (byte) (t >>> 13);
            t = 1307643399;
            buf[7] = (byte) (t >>> 22);
            t = -800310634;
            buf[8] = (byte) (t >>> 14);
            t = 949105934;
            buf[9] = (byte) (t >>> 24);
            // Because initialization runs all six fields, reading this one also builds the other
            // five.
            return new String(buf);
        }
    }.toString();

    /**
     * Built the same way from only two bytes.
     */
    public static final String encodedText4 = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[2];
            t = 426212736;
            buf[0] = (byte) (t >>> 16);
            t = 1088174141;
            buf[1] = (byte) (t >>> 14);
            return new String(buf);
        }
    }.toString();

    /**
     * Built the same way from 32 bytes, indices 0 to 31.
     */
    public static final String encodedText5 = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[32];
            t = 971427949;
            buf[0] = (byte) (t >>> 9);
            t = -2066979932;
            buf[1] = (byte) (t >>> 3);
            t = 324988556;
            buf[2] = (byte) (t >>> 5);
            t = -1149105085;
            buf[3] = (byte) (t >>> 19);
            t = 174146164;
            buf[4] = (byte) (t >>> 1);
            t = 1620549058;
            buf[5] = (byte) (t >>> 15);
            t = 2067840769;
            buf[6] = (byte) (t >>> 10);
            t = 1741900608;
            buf[7] = (byte) (t >>> 24);
            t = 1987239443;
            buf[8] = (byte) (t >>> 9);
            t = -380754496;
            buf[9] = (byte) (t >>> 5);
            t = -396954661;
            buf[10] = (byte) (t >>> 12);
            t = 1088245978;
            buf[11] = (byte) (t >>> 17);
            t = -275199175;
            buf[12] = (byte) (t >>> 9);
            t = -43293785;
            buf[13] = (byte) (t >>> 11);
            t = -1707056682;
            buf[14] = (byte) (t >>> 22);
            t = -1984173854;
            buf[15] = (byte) (t >>> 18);
            t = 1811241064;
            buf[16] = (byte) (t >>> 24);
            t = -51808373;
            buf[17] = (byte) (t >>> 11);
            t = 1492924084;
            buf[18] = (byte) (t >>> 7);
            t = 653425354;
            buf[19] = (byte) (t >>> 1);
            t = 1088980156;
            buf[20] = (byte) (t >>> 2);
            t = 845235428;
            buf[21] = (byte) (t >>> 23);
            t = -812349126;
            buf[22] = (byte) (t >>> 12);
            t = -1085989703;
            buf[23] = (byte) (t >>> 12);
            t = -188842580;
            buf[24] = (byte) (t >>> 2);
            t = -1024146481;
            buf[25] = (byte) (t >>> 20);
            t = 942208177;
            buf[26] = (byte) (t >>> 23);
            t = 829820641;
            buf[27] = (byte) (t >>> 23);
            t = 928363779;
            buf[28] = (byte) (t >>> 23);
            t = -690855989;
            buf[29] = (byte) (t >>> 17);
            t = -644416922;
            buf[30] = (byte) (t >>> 12);
            t = 1742253673;
            buf[31] = (byte) (t >>> 5);
            return new String(buf);
        }
    }.toString();

    /**
     * Built the same way from 37 bytes, indices 0 to 36.
     */
    public static final String encodedText6 = new Object() {
        int t;

        @Override
        public String toString() {
            byte[] buf = new byte[37];
            t = -1049820135;
            buf[0] = (byte) (t >>> 13);
            t = 2043698564;
            buf[1] = (byte) (t >>> 18);
            t = 989645731;
            buf[2] = (byte) (t >>> 3);
            t = 1015946926;
            buf[3] = (byte) (t >>> 13);
            t = -1259954653;
            buf[4] = (byte) (t >>> 17);
            t = 1770950337;
            buf[5] = (byte) (t >>> 14);
            t = 799020960;
            buf[6] = (byte) (t >>> 7);
            t = -2122441376;
            buf[7] = (byte) (t >>> 19);
            t = -836906355;
            buf[8] = (byte) (t >>> 21);
            t = 43536995;
            buf[9] = (byte) (t >>> 14);
            t = -1170963185;
            buf[10] = (byte) (t >>> 15);
            t = -2145987727;
            buf[11] = (byte) (t >>> 3);
            t = 1372878048;
            buf[12] = (byte) (t >>> 8);
            t = 1751864016;
            buf[13] = (byte) (t >>> 4);
            t = 814016050;
            buf[14] = (byte) (t >>> 23);
            t = -1966557101;
            buf[15] = (byte) (t >>> 7);
            t = 702171085;
            buf[16] = (byte) (t >>> 14);
            t = 154063411;
            buf[17] = (byte) (t >>> 16);
            t = -1697870726;
            buf[18] = (byte) (t >>> 13);
            t = 158884106;
            buf[19] = (byte) (t >>> 8);
            t = -620205660;
            buf[20] = (byte) (t >>> 2);
            t = 1571826684;
            buf[21] = (byte) (t >>> 18);
            t = 729486823;
            buf[22] = (byte) (t >>> 2);
            t = -629337408;
            buf[23] = (byte) (t >>> 22);
            t = 1841618139;
            buf[24] = (byte) (t >>> 9);
            t = 1825048302;
            buf[25] = (byte) (t >>> 4);
            t = -463663683;
            buf[26] = (byte) (t >>> 2);
            t = 1571978297;
            buf[27] = (byte) (t >>> 22);
            t = 182128525;
            buf[28] = (byte) (t >>> 11);
            t = 1238502224;
            buf[29] = (byte) (t >>> 18);
            t = 1767868909;
            buf[30] = (byte) (t >>> 24);
            t = 127728504;
            buf[31] = (byte) (t >>> 3);
            t = 1371339632;
            buf[32] = (byte) (t >>> 3);
            t = 427285645;
            buf[33] = (byte) (t >>> 19);
            t = -867264903;
            buf[34] = (byte) (t >>> 21);
            t = 808777633;
            buf[35] = (byte) (t >>> 15);
            t = -1274565634;
            buf[36] = (byte) (t >>> 12);
            // Last field in declaration order, so it is initialized after the other five.
            return new String(buf);
        }
    }.toString();
}
