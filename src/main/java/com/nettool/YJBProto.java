package com.nettool;

/** Broadcast actions of pushed messages (the literal "935" is sent beside these two). */
public class YJBProto {

    /** A pushed message of event 15. */
    public static final String codeStr936 = "936";

    /** A pushed message of event 16. */
    public static final String codeStr937 = "937";

    private YJBProto() {
    }
}
