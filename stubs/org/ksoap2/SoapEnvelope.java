/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no registry here serves: only the members that
 * utils.WSManager calls. It writes a SOAP 1.2 envelope around the output object and keeps the body
 * that the transport reads back.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The request as XML text. */
    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12
                + "\"><soap:Body>" + ((SoapObject) bodyOut).toXml() + "</soap:Body></soap:Envelope>";
    }
}
