/*
 * Carries a URL as a length-prefixed message "URL:<length>\n<url>". Header.Parser uses the shared
 * ProtocolMessageHeader parsing with the "URL:" identifier, so the URL text is cut to the
 * announced length. Parser then turns that header's data chunk into a UrlMessage, and
 * Header.getMessageParser returns that Parser.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class UrlMessage implements LongProtocolMessage {
    private String url;

    public UrlMessage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "URL:%d\n%s", url.length(), url);
    }

    public static class Header extends ProtocolMessageHeader<UrlMessage> {
        protected Header(int length, String message, String chunk) {
            super(length, message, chunk);
        }

        @Override
        public ProtocolMessageParser<UrlMessage> getMessageParser() {
            return new UrlMessage.Parser();
        }

        public static class Parser extends ProtocolMessageHeader.Parser<UrlMessage> {
            public Parser() {
                super("URL:");
            }

            @Override
            protected ProtocolMessageHeader<UrlMessage> createHeader(int length, String header, String chunk) {
                return new UrlMessage.Header(length, header, chunk);
            }
        }
    }

    public static class Parser extends HeaderAdapter<UrlMessage> {
        @Override
        protected ProtocolMessageParser<ProtocolMessageHeader<UrlMessage>> getHeaderParser() {
            return new Header.Parser();
        }

        @Override
        protected UrlMessage createMessage(ProtocolMessageHeader<UrlMessage> header) {
            // The trimmed data chunk becomes the URL as it is, with no further decoding.
            return new UrlMessage(header.getDataChunk());
        }
    }
}
