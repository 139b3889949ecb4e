package com.jalnolin;

public interface ParserListener extends ParserCallback{
}
