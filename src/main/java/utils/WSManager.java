/*
 * Builds and sends SOAP 1.2 calls to one named method of a web service. The constructor stores the
 * method name, forms the SOAPAction from the fixed namespace plus that name, and picks the
 * endpoint by url_type. getSoapObject gives an empty request for the caller to fill, and
 * getSoapPrimitive sends it and returns the single reply value.
 */
package utils;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class in charge of manage every
 * request to a webservice consumed
 *
 */
public class WSManager {

    private static final String namespace = "http://tempuri.org/";
    private String mMethod;
    private String action_soap=namespace;
    String url;
    public static final int CRM_SERVICES=0;
    public static final int LEXUS_SERVICES=1;

    /**
     * Class constructor. The system properties dam.crm_services and dam.lexus_services point the
     * services at another address.
     */
    public WSManager(String method, int url_type) {
        mMethod = method;
        // The SOAPAction is the namespace with the method name appended directly after its
        // trailing slash.
        action_soap+=method;
        // Any url_type other than the two constants leaves url null.
        switch (url_type){
            case CRM_SERVICES:
                url=System.getProperty("dam.crm_services", "http://172.22.220.90:8082/CRMServices.asmx");
                break;
            case LEXUS_SERVICES:
                url=System.getProperty("dam.lexus_services", "http://203.0.113.10/WebServiceMobile/LexusServices.asmx");

                break;
        }

    }

    public SoapObject getSoapObject() {
        return new SoapObject(namespace, mMethod);
    }

    public SoapPrimitive getSoapPrimitive(SoapObject request) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // dotNet makes ksoap2 use the encoding that .NET services expect.
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(url);
        transport.call(action_soap, sobre);
        // A reply that is not a simple value makes this cast throw ClassCastException.
        return (SoapPrimitive) sobre.getResponse();
    }
}
