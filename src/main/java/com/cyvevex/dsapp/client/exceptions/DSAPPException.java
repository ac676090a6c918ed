/*
 * An exception carrying an integer error code, whose message text is rebuilt from that code each
 * time getMessage is called. The constructors store the code and an optional cause in the class's
 * own fields and call super() with no message, so getMessage and getCause are overridden to supply
 * both. Codes in two listed ranges map to fixed string-table entries passed through
 * HexUtils.translate. Any other code yields a generic prefix followed by the code itself.
 */
package com.cyvevex.dsapp.client.exceptions;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

public class DSAPPException extends java.lang.Exception {

    /**
     * Both constructors overwrite this default. Code 0 has no case of its own, so it would get the
     * generic message.
     */
    private int errorCode = 0;
    /**
     * Held here, not in Throwable's own cause slot, since the constructors call super() without
     * one. getCause returns this field, which stays null with the one-argument constructor.
     */
    private Throwable cause = null;

    public DSAPPException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }
    /**
     * A null cause gives the same result as the one-argument constructor.
     */
    public DSAPPException(int errorCode, Throwable cause) {
        super();
        this.errorCode = errorCode;
        this.cause = cause;
    }

    /**
     * Returns the code as given, so callers can branch on it without parsing the message.
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returning the field means a later initCause call on this exception does not change what
     * callers get here.
     */
    @Override
    public Throwable getCause()
    {
        return cause;
    }

    /**
     * Nothing is cached: a new string is built on every call. Since super() got no message, this
     * override is the only source of the text, and Throwable's toString and getLocalizedMessage go
     * through it.
     */
    @Override
    public String getMessage()
    {
        // Fallback for codes without a case: a translated prefix followed by the code, so code -1
        // gives that prefix then "-1". Any matching case below replaces it completely, so the
        // number does not appear in those messages.
        String message = HexUtils.translate(StringTable.decode( 901 )) + errorCode;
        switch(errorCode) {
            // Codes -5700 to -5737 map one to one onto table entries 904 to 941, each a single
            // translated string. The entry is 904 plus how far the code lies below -5700, e.g.
            // -5715 gives 904 + 15 = 919.
            case -5700:     message       = HexUtils.translate(StringTable.decode( 904 )); break;
            case -5701:     message       = HexUtils.translate(StringTable.decode( 905 )); break;
            case -5702:     message       = HexUtils.translate(StringTable.decode( 906 )); break;
            case -5703:     message       = HexUtils.translate(StringTable.decode( 907 )); break;
            case -5704:     message       = HexUtils.translate(StringTable.decode( 908 )); break;
            case -5705:     message       = HexUtils.translate(StringTable.decode( 909 )); break;
            case -5706:     message       = HexUtils.translate(StringTable.decode( 910 )); break;
            case -5707:     message       = HexUtils.translate(StringTable.decode( 911 )); break;
            case -5708:     message       = HexUtils.translate(StringTable.decode( 912 )); break;
            case -5709:     message       = HexUtils.translate(StringTable.decode( 913 )); break;
            case -5710:     message       = HexUtils.translate(StringTable.decode( 914 )); break;
            case -5711:     message       = HexUtils.translate(StringTable.decode( 915 )); break;
            case -5712:     message       = HexUtils.translate(StringTable.decode( 916 )); break;
            case -5713:     message       = HexUtils.translate(StringTable.decode( 917 )); break;
            case -5714:     message       = HexUtils.translate(StringTable.decode( 918 )); break;
            case -5715:     message       = HexUtils.translate(StringTable.decode( 919 )); break;
            case -5716:     message       = HexUtils.translate(StringTable.decode( 920 )); break;
            case -5717:     message       = HexUtils.translate(StringTable.decode( 921 )); break;
            case -5718:     message       = HexUtils.translate(StringTable.decode( 922 )); break;
            case -5719:     message       = HexUtils.translate(StringTable.decode( 923 )); break;
            case -5720:     message       = HexUtils.translate(StringTable.decode( 924 )); break;
            case -5721:     message       = HexUtils.translate(StringTable.decode( 925 )); break;
            case -5722:     message       = HexUtils.translate(StringTable.decode( 926 )); break;
            case -5723:     message       = HexUtils.translate(StringTable.decode( 927 )); break;
            case -5724:     message       = HexUtils.translate(StringTable.decode( 928 )); break;
            case -5725:     message       = HexUtils.translate(StringTable.decode( 929 )); break;
            case -5726:     message       = HexUtils.translate(StringTable.decode( 930 )); break;
            case -5727:     message       = HexUtils.translate(StringTable.decode( 931 )); break;
            case -5728:     message       = HexUtils.translate(StringTable.decode( 932 )); break;
            case -5729:     message       = HexUtils.translate(StringTable.decode( 933 )); break;
            case -5730:     message       = HexUtils.translate(StringTable.decode( 934 )); break;
            case -5731:     message       = HexUtils.translate(StringTable.decode( 935 )); break;
            case -5732:     message       = HexUtils.translate(StringTable.decode( 936 )); break;
            case -5733:     message       = HexUtils.translate(StringTable.decode( 937 )); break;
            case -5734:     message       = HexUtils.translate(StringTable.decode( 938 )); break;
            case -5735:     message       = HexUtils.translate(StringTable.decode( 939 )); break;
            case -5736:     message       = HexUtils.translate(StringTable.decode( 940 )); break;
            case -5737:     message       = HexUtils.translate(StringTable.decode( 941 )); break;

            // Second block, -4501 to -4534. Some of its cases join a translated lead-in, a literal
            // number and a translated trailer into one message.
            case -4501:     message       = HexUtils.translate(StringTable.decode( 942 )); break;
            // This case alone has its own trailer entry, 944, so the lead-in entries of later
            // cases shift by one: -4503 takes 945, and -4534 ends the block with 976.
            case -4502: message       = HexUtils.translate(StringTable.decode( 943 )) +
            "512" + HexUtils.translate(StringTable.decode( 944 )); break;
            // Each case from here to -4523 that appends a number uses the shared trailer entry
            // 903. The number is fixed in the code per case, not taken from the error.
            case -4503:     message       = HexUtils.translate(StringTable.decode( 945 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4504:     message       = HexUtils.translate(StringTable.decode( 946 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4505:     message       = HexUtils.translate(StringTable.decode( 947 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4506:     message       = HexUtils.translate(StringTable.decode( 948 )) +
            "64" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4507:     message       = HexUtils.translate(StringTable.decode( 949 )) +
            "64" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4508:     message       = HexUtils.translate(StringTable.decode( 950 )) +
            "64" + HexUtils.translate(StringTable.decode( 903 )); break;
            // For example, -4509 yields translate(951) + "128" + translate(903).
            case -4509:     message       = HexUtils.translate(StringTable.decode( 951 )) +
            "128" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4510:     message       = HexUtils.translate(StringTable.decode( 952 )) +
            "128" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4511:     message       = HexUtils.translate(StringTable.decode( 953 )) +
            "128" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4512:     message       = HexUtils.translate(StringTable.decode( 954 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4513:     message       = HexUtils.translate(StringTable.decode( 955 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4514:     message       = HexUtils.translate(StringTable.decode( 956 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4515:     message       = HexUtils.translate(StringTable.decode( 957 )) +
            "8" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4516:     message       = HexUtils.translate(StringTable.decode( 958 )) +
            "8" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4517:     message       = HexUtils.translate(StringTable.decode( 959 )) +
            "8" + HexUtils.translate(StringTable.decode( 903 )); break;
            // These three cases append no number.
            case -4518:     message       = HexUtils.translate(StringTable.decode( 960 )); break;
            case -4519:     message       = HexUtils.translate(StringTable.decode( 961 )); break;
            case -4520:     message       = HexUtils.translate(StringTable.decode( 962 )); break;
            case -4521: message       = HexUtils.translate(StringTable.decode( 963 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4522: message       = HexUtils.translate(StringTable.decode( 964 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            case -4523: message       = HexUtils.translate(StringTable.decode( 965 )) +
            "32" + HexUtils.translate(StringTable.decode( 903 )); break;
            // These two cases append no number either.
            case -4524:     message       = HexUtils.translate(StringTable.decode( 966 )); break;
            case -4525:     message       = HexUtils.translate(StringTable.decode( 967 )); break;
            // The two cases here that append a number use trailer entry 902 instead of 903.
            case -4526:     message       = HexUtils.translate(StringTable.decode( 968 )) +
            "4" + HexUtils.translate(StringTable.decode( 902 )); break;
            case -4527:     message       = HexUtils.translate(StringTable.decode( 969 )) +
            "512" + HexUtils.translate(StringTable.decode( 902 )); break;
            // The remaining codes, up to -4534, are single translated strings.
            case -4528:     message       = HexUtils.translate(StringTable.decode( 970 )); break;
            case -4529:     message       = HexUtils.translate(StringTable.decode( 971 )); break;
            case -4530:     message       = HexUtils.translate(StringTable.decode( 972 )); break;
            case -4531:     message       = HexUtils.translate(StringTable.decode( 973 )); break;
            case -4532:     message       = HexUtils.translate(StringTable.decode( 974 )); break;
            case -4533:     message       = HexUtils.translate(StringTable.decode( 975 )); break;
            case -4534:     message       = HexUtils.translate(StringTable.decode( 976 )); break;

        }
        // Any code outside both blocks, such as -4500 or -5738, returns the fallback built before
        // the switch.
        return message;
    }
}
