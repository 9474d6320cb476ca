package com.prisavan.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The RD service's CAPTURE reply (PID_DATA); the screens read its Resp element. */
@Root(name = "PidData", strict = false)
public class PidData {
    /**
     * strict = false skips the reply's other elements instead of failing. _Resp is null when Resp
     * is absent.
     */
    @Element(name = "Resp", required = false) public Resp _Resp;

    @Root(name = "Resp", strict = false)
    public static class Resp {
        @Attribute(name = "errCode", required = false) public String errCode;
        @Attribute(name = "errInfo", required = false) public String errInfo;
    }
}
