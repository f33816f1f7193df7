/*
 * Builds nested, brace-delimited configuration text from dotted keys. Each set call splits its key
 * on dots, walks or creates ConfigNode children below the single root, and stores the value under
 * the last segment. build then walks the tree depth-first and prints it. At every level, insertion
 * order is kept because both maps are LinkedHashMaps, and plain values print before child blocks.
 */
package com.ralnetor.support;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ConfigWriter {
    private final ConfigNode root = new ConfigNode();

    /**
     * Walks down from root along the segment names, creating any missing node, and returns the
     * last node reached. An empty array returns root itself, so keys without a dot land in
     * root.values.
     */
    private ConfigNode findOrCreateNode(String[] names) {
        ConfigNode node = root;

        for (String name : names) {
            ConfigNode child = node.children.get(name);
            if (child == null) {
                child = new ConfigNode();
                node.children.put(name, child);
            }

            node = child;
        }

        return node;
    }

    private String escapeQuotes(String string) {
        return string.replace("\"", "\\\"");
    }

    /**
     * A null value prints as a bare key=. Children print as name { ... } recursively, with no
     * indentation. For example, set("a.b", "x") followed by build gives a {, then b="x", then },
     * each on its own line.
     */
    private void writeNode(ConfigNode node, StringBuilder builder) {
        for (Map.Entry<String, String> entry : node.values.entrySet()) {
            builder.append(entry.getKey()).append('=');

            if (entry.getValue() != null) {
                builder.append("\"").append(escapeQuotes(entry.getValue())).append("\"");
            }

            builder.append('\n');
        }

        for (Map.Entry<String, ConfigNode> entry : node.children.entrySet()) {
            builder.append(entry.getKey()).append(" {\n");
            writeNode(entry.getValue(), builder);
            builder.append("}\n");
        }
    }

    public ConfigWriter set(String key, Integer value) {
        return set(key, (value == null) ? null : value.toString());
    }

    public ConfigWriter set(String key, String value) {
        // Null keys, empty keys and keys containing #, braces, =, a double quote, newline, tab or
        // space are dropped silently, and this is still returned.
        Pattern pattern = Pattern.compile("[^#{}=\"\\n\\t ]+");

        if (key != null && pattern.matcher(key).matches()) {
            // The key "net.port" gives the parent path [net] and the leaf port. Setting the same
            // key again replaces the value but keeps its original position.
            String[] names = key.split("\\.");
            ConfigNode parent = findOrCreateNode(Arrays.copyOfRange(names, 0, names.length - 1));
            parent.values.put(names[names.length - 1], value);
        }

        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        writeNode(root, builder);
        return builder.toString();
    }

    private class ConfigNode {
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        LinkedHashMap<String, ConfigNode> children = new LinkedHashMap<String, ConfigNode>();
    }
}
