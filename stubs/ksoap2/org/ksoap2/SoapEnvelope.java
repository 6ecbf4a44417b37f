// Stand-in for ksoap2-android: only the members this app calls.
package org.ksoap2;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/** A SOAP 1.1 envelope: bodyOut is the request, bodyIn the parsed response (a SoapObject or a SoapFault). */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request: soap:Envelope/soap:Body/<name xmlns=namespace> with one child element per property. */
    public String createRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            sb.append('<').append(request.getName());
            if (request.getNamespace() != null && request.getNamespace().length() > 0) {
                sb.append(" xmlns=\"").append(escape(request.getNamespace())).append('"');
            }
            sb.append('>');
            writeProperties(sb, request);
            sb.append("</").append(request.getName()).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /**
     * Parameters get no xsi:type attribute here, whereas ksoap2 adds one unless the envelope's
     * implicitTypes is set.
     */
    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, info);
            Object value = info.getValue();
            if (value == null) {
                sb.append('<').append(info.name).append(" xsi:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(info.name).append('>');
                writeProperties(sb, (SoapObject) value);
                sb.append("</").append(info.name).append('>');
            } else {
                sb.append('<').append(info.name).append('>').append(escape(value.toString()))
                        .append("</").append(info.name).append('>');
            }
        }
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a response: bodyIn becomes the body's first element as a SoapObject, or a SoapFault. */
    public void parseResponse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot parse the SOAP response: " + e.getMessage(), e);
        }
        // Any soap:Header is skipped; ksoap2's envelope keeps its elements in headerIn, which this
        // stub lacks.
        Element body = firstChildElement(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("The response has no SOAP Body");
        }
        Element content = firstChildElement(body, null);
        if (content == null) {
            bodyIn = new SoapObject(ENV, "Body");
        } else if ("Fault".equals(localName(content))) {
            // Only faultcode and faultstring are read, each as an empty string when absent;
            // ksoap2's SoapFault also keeps faultactor and the detail node, which this stub drops.
            Element code = firstChildElement(content, "faultcode");
            Element string = firstChildElement(content, "faultstring");
            bodyIn = new SoapFault(code == null ? "" : code.getTextContent(), string == null ? "" : string.getTextContent());
        } else {
            SoapObject response = new SoapObject(content.getNamespaceURI(), localName(content));
            addChildren(response, content);
            bodyIn = response;
        }
    }

    private static void addChildren(SoapObject object, Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element) n;
                PropertyInfo info = new PropertyInfo();
                info.setName(localName(child));
                info.setValue(readValue(child));
                object.addProperty(info);
            }
        }
    }

    /** An element with child elements or no content is a SoapObject named anyType; an element with text is a SoapPrimitive. */
    private static Object readValue(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        boolean hasElements = false;
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                hasElements = true;
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (!hasElements && text.length() > 0) {
            return new SoapPrimitive(element.getNamespaceURI(), localName(element), text.toString());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), "anyType");
        addChildren(object, element);
        return object;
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
