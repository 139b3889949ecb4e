/*
 * Marker interface that adds nothing to the json-simple ContentHandler callbacks.
 */
package com.jalnolin;

import org.json.simple.parser.ContentHandler;

public interface ParserListener extends ContentHandler{
}
