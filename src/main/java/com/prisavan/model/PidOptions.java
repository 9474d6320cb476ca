package com.prisavan.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The PID_OPTIONS request sent to the RD service's CAPTURE intent. */
@Root(name = "PidOptions")
public class PidOptions {
    /**
     * A null ver or Opts is left out of the written XML.
     */
    @Attribute(name = "ver", required = false) public String ver;
    @Element(name = "Opts", required = false) public Opts Opts;
}
