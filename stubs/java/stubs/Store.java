// Stand-in for the app's JCService server (tests and local runs only, not part of the product):
// the in-memory data of StandInServer. Tables of rows kept in the protocol's own element form,
// loaded from stubs/data/*.xml; requests that change data change these rows.
package stubs;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Data file form: {@code <data><table k="KEY" [root attributes]>rows</table>...</data>}. A table's
 * attributes besides {@code k} are sent on the root of list responses. Attributes whose name starts
 * with "_" are kept in the store only (credentials, filter keys) and never sent.
 * All methods lock the store, so a test may change it while the server runs.
 */
public final class Store {

    /** One XML element: tag, attributes in order, child elements, text. */
    public static final class Row {
        public final String tag;
        public final Map<String, String> a = new LinkedHashMap<>();
        public final List<Row> kids = new ArrayList<>();
        public String text;

        public Row(String tag) {
            this.tag = tag;
        }

        public String get(String name) {
            return a.get(name);
        }

        public String get(String name, String defaultValue) {
            String value = a.get(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        public int num(String name) {
            return Integer.parseInt(get(name, "0"));
        }

        public Row set(String name, Object value) {
            a.put(name, String.valueOf(value));
            return this;
        }

        public Row copy() {
            Row row = new Row(tag);
            row.a.putAll(a);
            for (Row kid : kids) {
                row.kids.add(kid.copy());
            }
            row.text = text;
            return row;
        }

        /** Writes the element without store-only attributes; children only when deep. */
        public void write(StringBuilder out, boolean deep) {
            out.append('<').append(tag);
            for (Map.Entry<String, String> e : a.entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    out.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
                }
            }
            if ((!deep || kids.isEmpty()) && text == null) {
                out.append("/>");
                return;
            }
            out.append('>');
            if (text != null) {
                out.append(escape(text));
            }
            if (deep) {
                for (Row kid : kids) {
                    kid.write(out, true);
                }
            }
            out.append("</").append(tag).append('>');
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder();
            write(out, true);
            return out.toString();
        }
    }

    private final Map<String, Row> _tables = new LinkedHashMap<>();
    private int _nextId = 50000;

    /** Loads every *.xml file of the folder. */
    public static Store load(Path dataDir) throws IOException {
        Store store = new Store();
        List<Path> files;
        try (Stream<Path> list = Files.list(dataDir)) {
            files = list.filter(p -> p.toString().endsWith(".xml")).sorted().toList();
        }
        for (Path file : files) {
            Row data = parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (Row table : data.kids) {
                store.table(table.get("k")).a.putAll(table.a);
                store.table(table.get("k")).kids.addAll(table.kids);
            }
        }
        return store;
    }

    /** The table element of a key (created empty when missing); its attributes are list-root attributes. */
    public synchronized Row table(String key) {
        return _tables.computeIfAbsent(key, k -> new Row("table").set("k", k));
    }

    public synchronized boolean has(String key) {
        return _tables.containsKey(key);
    }

    /** The live rows of a table; change them only while holding the store's lock. */
    public synchronized List<Row> rows(String key) {
        return table(key).kids;
    }

    public synchronized Row find(String key, String id) {
        for (Row row : rows(key)) {
            if (id != null && id.equals(row.get("id"))) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row, e.g. {@code add("w", Store.parse("<w id=\"7\" .../>"))}, and returns it. */
    public synchronized Row add(String key, Row row) {
        rows(key).add(row);
        return row;
    }

    public synchronized boolean remove(String key, String id) {
        return rows(key).remove(find(key, id));
    }

    public synchronized int nextId() {
        return ++_nextId;
    }

    public static Row parse(String xml) {
        try {
            XMLStreamReader reader = XMLInputFactory.newFactory().createXMLStreamReader(new StringReader(xml));
            reader.nextTag();
            return read(reader);
        } catch (XMLStreamException e) {
            throw new IllegalArgumentException("bad XML: " + xml, e);
        }
    }

    /** Reads the element the reader is on, up to and including its end tag. */
    private static Row read(XMLStreamReader reader) throws XMLStreamException {
        Row row = new Row(reader.getLocalName());
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            row.a.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = reader.next(); event != XMLStreamConstants.END_ELEMENT; event = reader.next()) {
            if (event == XMLStreamConstants.START_ELEMENT) {
                row.kids.add(read(reader));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                text.append(reader.getText());
            }
        }
        if (row.kids.isEmpty() && !text.toString().trim().isEmpty()) {
            row.text = text.toString();
        }
        return row;
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default:
                    if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
                        continue;
                    }
                    out.append(c);
            }
        }
        return out.toString();
    }
}
