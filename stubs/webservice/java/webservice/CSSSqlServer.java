// Stand-in for the CSSSqlServer.asmx SOAP web service (test and demo use only): runs the app's SQL on H2.
package webservice;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small HTTP/1.1 server on 127.0.0.1 that answers the app's SOAP 1.1 calls (namespace http://localhost/)
 * at any path ending in /CSSSqlServer.asmx, and any GET with 200 (also proxied absolute-URI requests, so
 * the app's connectivity ping reaches it through the JVM settings http.proxyHost and http.proxyPort).
 * <p>
 * Operations: getDatabase, subDataFillAdapterSql2005, SystemUpdate.
 * It holds the databases CSSDB and APPDB on the server DBHOST01, both loaded at start from the SQL files in
 * stubs/webservice/sql: every *schema*.sql sorted by name, then every *data*.sql sorted by name. The request
 * key is not checked.
 * <p>
 * In tests: {@code CSSSqlServer server = CSSSqlServer.start(0); ... server.getPort(); ... server.stop();}
 * From the command line: {@code java webservice.CSSSqlServer <port>}.
 */
public class CSSSqlServer {

    public static final String SERVER_NAME = "DBHOST01";
    /** Column 0 of getDatabase. Settings drops its first 8 characters ("Address=") and saves DBHOST01. */
    public static final String SERVER_COLUMN = "Address=" + SERVER_NAME;
    public static final String[] DATABASES = {"CSSDB", "APPDB"};

    private static final String NAMESPACE = "http://localhost/";
    private static final String PAGE = "<html><body><p>CSSSqlServer web service stand-in</p></body></html>";

    private final Map<String, SqlRunner> databases = new LinkedHashMap<String, SqlRunner>();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running = true;

    /** A SOAP fault to answer with. */
    private static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private CSSSqlServer() {
    }

    /** Loads the databases and starts listening on 127.0.0.1 (port 0: any free port). */
    public static CSSSqlServer start(int port) throws IOException {
        File folder = new File("stubs/webservice/sql");
        final CSSSqlServer server = new CSSSqlServer();
        try {
            for (String name : DATABASES) {
                SqlRunner db = new SqlRunner(name);
                server.databases.put(name, db);
                db.loadFolder(folder);
            }
            server.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (SQLException e) {
            server.stop();
            throw new IOException("Cannot load the SQL files of " + folder.getAbsolutePath() + ": " + e.getMessage(), e);
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        server.acceptThread = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "CSSSqlServer-" + server.getPort());
        server.acceptThread.setDaemon(true);
        server.acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (SqlRunner db : databases.values()) {
            db.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CSSSqlServer server = start(port);
        System.out.println("CSSSqlServer stand-in: http://127.0.0.1:" + server.getPort() + "/csswebservice1/CSSSqlServer.asmx");
        System.out.println("In Settings: domain name 127.0.0.1:" + server.getPort() + ", any CSS folder. Server "
                + SERVER_NAME + ", databases " + Arrays.toString(DATABASES) + ".");
        System.out.println("Sample users and passwords: see stubs/webservice/sql/01-core-data.sql. Ctrl+C stops it.");
        server.acceptThread.join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        handle(socket);
                    }
                }, "CSSSqlServer-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** One request per connection: the answer always carries Connection: close. */
    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.trim().isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.trim().split("\\s+");
            String method = parts[0].toUpperCase();
            String path = parts.length > 1 ? pathOf(parts[1]) : "/";
            byte[] body = readBody(in, headers);
            if (method.equals("GET") || method.equals("HEAD")) {
                respond(out, 200, "OK", "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8), method.equals("HEAD"));
            } else if (method.equals("POST") && path.toLowerCase().endsWith("/csssqlserver.asmx")) {
                answerSoap(out, body);
            } else if (method.equals("POST")) {
                respond(out, 404, "Not Found", "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8), false);
            } else {
                respond(out, 501, "Not Implemented", "text/plain; charset=utf-8", "Not Implemented".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The path of an origin-form ("/a/b") or absolute-form ("http://host/a/b") request target. */
    static String pathOf(String target) {
        String path = target;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Only a Content-Length body is read, so a chunked request body, which HTTP/1.1 requires
        // every server to accept, is left unread and the operation sees an empty body.
        if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new IOException("Request body ended early");
            }
            done += n;
        }
        return data;
    }

    private static void respond(OutputStream out, int status, String reason, String contentType, byte[] body,
                                boolean headOnly) throws IOException {
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Server: CSSSqlServer-stand-in\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) {
            out.write(body);
        }
        out.flush();
    }

    /** Parses the SOAP request, runs the operation and writes the response or a SOAP 1.1 Fault (HTTP 500). */
    private void answerSoap(OutputStream out, byte[] body) throws IOException {
        String content;
        int status = 200;
        try {
            Element operation = operationElement(body);
            // The operation is chosen by the local name of the Body's first element, and the
            // SOAPAction header is ignored, whereas an ASP.NET .asmx service routes on that header
            // by default.
            String name = localName(operation);
            Map<String, String> parameters = new HashMap<String, String>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    // Parameters are matched by local name in any namespace, whereas an ASP.NET
                    // service binds them by name and namespace and leaves a mismatched one null.
                    parameters.put(localName((Element) n), n.getTextContent());
                }
            }
            String result = runOperation(name, parameters);
            content = "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result
                    + "</" + name + "Result></" + name + "Response>";
        } catch (Fault f) {
            status = 500;
            content = fault(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            content = fault("soap:Server", "Server was unable to process request. ---> " + e.getMessage());
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
        respond(out, status, status == 200 ? "OK" : "Internal Server Error", "text/xml; charset=utf-8",
                xml.getBytes(StandardCharsets.UTF_8), false);
    }

    private String fault(String code, String message) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + DataSetXml.escape(message == null ? "" : message) + "</faultstring><detail /></soap:Fault>";
    }

    private static Element operationElement(byte[] body) throws Fault {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new Fault("soap:Client", "The request is not valid XML: " + e.getMessage());
        }
        Element soapBody = firstChildElement(document.getDocumentElement(), "Body");
        Element operation = soapBody == null ? null : firstChildElement(soapBody, null);
        if (operation == null) {
            throw new Fault("soap:Client", "The request has no operation in its SOAP Body");
        }
        return operation;
    }

    /** The content of the operation's ...Result element. */
    private String runOperation(String name, Map<String, String> p) throws Fault, SQLException {
        if (name.equals("getDatabase")) {
            List<String[]> rows = new ArrayList<String[]>();
            for (int i = 0; i < DATABASES.length; i++) {
                rows.add(new String[]{SERVER_COLUMN, DATABASES[i], Integer.toString(i + 1)});
            }
            return DataSetXml.diffgram("DocumentElement", Arrays.asList("server", "dbname", "itemid"), rows);
        }
        if (name.equals("subDataFillAdapterSql2005")) {
            SqlRunner db = database(p.get("strServer"), p.get("strDatabase"));
            String sql = p.get("strSqlCommand");
            if (sql == null || sql.trim().isEmpty()) {
                throw new Fault("soap:Client", "strSqlCommand is empty");
            }
            SqlRunner.Result result;
            try {
                result = db.execute(sql);
            } catch (SQLException e) {
                String message = e.getMessage() == null ? e.toString() : e.getMessage().split("\n")[0];
                throw new Fault("soap:Server", "Server was unable to process request. ---> " + message);
            }
            return result == null ? DataSetXml.emptyDiffgram() : DataSetXml.diffgram("NewDataSet", result.labels, result.rows);
        }
        if (name.equals("SystemUpdate")) {
            return DataSetXml.emptyDiffgram();
        }
        throw new Fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + NAMESPACE + name + ".");
    }

    private SqlRunner database(String server, String database) throws Fault {
        if (server == null || !server.trim().equalsIgnoreCase(SERVER_NAME)) {
            throw new Fault("soap:Server", "Server was unable to process request. ---> SQL Server '" + server
                    + "' was not found or was not accessible (this stand-in serves " + SERVER_NAME + ").");
        }
        SqlRunner db = databases.get(database == null ? "" : database.trim().toUpperCase());
        if (db == null) {
            throw new Fault("soap:Server", "Server was unable to process request. ---> Cannot open database \""
                    + database + "\" requested by the login. The login failed.");
        }
        return db;
    }

    private static Element firstChildElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(localName((Element) n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    }
}
