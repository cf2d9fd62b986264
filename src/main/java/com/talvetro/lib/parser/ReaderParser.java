package com.talvetro.lib.parser;

/**
 * One text read by the reader of its parser id.
 */
final class ReaderParser implements ParserFactory.Parser {

    private final ParserFactory.Reader reader;
    private final String text;

    ReaderParser(ParserFactory.Reader reader, String text) {
        this.reader = reader;
        this.text = text;
    }

    @Override
    public Object parse() throws Exception {
        return reader.read(text);
    }
}
