/*
 * Stand-in for ksoap2's HttpTransportSE: POSTs the SOAP 1.2 envelope over HTTP with the SOAP action and puts
 * the response's result element into the envelope. A refused connection throws
 * java.net.ConnectException, as HttpURLConnection does; a SOAP fault throws an IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            Element body = firstElement(parse(in).getElementsByTagNameNS(SoapEnvelope.ENV12, "Body").item(0));
            if (body == null || "Fault".equals(body.getLocalName())) {
                throw new IOException("SOAP fault " + status + ": " + (body == null ? "" : body.getTextContent()));
            }
            Element result = firstElement(body);
            // The result always becomes a SoapPrimitive of its whole text, even when it has child
            // elements, whereas ksoap2 parses such a result into a SoapObject.
            envelope.bodyIn = new SoapPrimitive(result.getTextContent());
        } finally {
            connection.disconnect();
        }
    }

    private static org.w3c.dom.Document parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) return (Element) node;
        }
        return null;
    }
}
