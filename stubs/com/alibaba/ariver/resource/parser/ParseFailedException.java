// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a package that could not be read.
package com.alibaba.ariver.resource.parser;

public class ParseFailedException extends RuntimeException {
    private final int code;
    private ParseContext parseContext;

    public ParseFailedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ParseFailedException(int code, String message, ParseContext parseContext) {
        super(message);
        this.code = code;
        this.parseContext = parseContext;
    }

    public int getCode() {
        return code;
    }

    public ParseContext getParseContext() {
        return parseContext;
    }

    public void setParseContext(ParseContext parseContext) {
        this.parseContext = parseContext;
    }
}
