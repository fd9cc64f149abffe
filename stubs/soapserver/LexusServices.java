/*
 * Stand-in for the insurer's SOAP service LexusServices.asmx, which can't be had here. It answers
 * SOAP 1.2 on this machine for the three methods that utils.DAM_Service calls, doing their work on
 * a folder: SavesFileDAM stores the decoded file under <accountNumber>/<consecutive>/, SendMailDAM
 * writes the mail into that folder as correo.txt, RenameFolder renames the folder to the event number.
 *
 * Run: java stubs/soapserver/LexusServices.java <port> <folder>
 * and start the app with -Ddam.lexus_services=http://127.0.0.1:<port>/WebServiceMobile/LexusServices.asmx
 */
package soapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class LexusServices implements HttpHandler {
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private final File root;

    public LexusServices(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LexusServices(root));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("LexusServices: http://127.0.0.1:" + args[0] + "/WebServiceMobile/LexusServices.asmx");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = firstElement(factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(SOAP12, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) params.put(node.getLocalName(), node.getTextContent());
            }
            String method = call.getLocalName();
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + answer(method, params) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><soap:Reason><soap:Text>" + e + "</soap:Text></soap:Reason></soap:Fault>";
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private String answer(String method, Map<String, String> params) throws IOException {
        File folder = new File(new File(root, params.get("accountNumber")), params.get("consecutive"));
        switch (method) {
            case "SavesFileDAM":
                folder.mkdirs();
                Files.write(new File(folder, params.get("FileName")).toPath(),
                        Base64.getMimeDecoder().decode(params.get("Base64")));
                return "OK";
            case "SendMailDAM":
                folder.mkdirs();
                String mail = "De: " + params.get("from") + "\nPara: " + params.get("to") + "\nAsunto: "
                        + params.get("subject") + "\n\n" + params.get("body") + "\n";
                Files.write(new File(folder, "correo.txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
                return "OK";
            case "RenameFolder":
                if (folder.isDirectory() && folder.renameTo(new File(folder.getParentFile(), params.get("EventId")))) {
                    return "OK";
                }
                return "No existe la carpeta " + params.get("consecutive");
            default:
                throw new IllegalArgumentException("Metodo desconocido: " + method);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) return (Element) node;
        }
        return null;
    }
}
