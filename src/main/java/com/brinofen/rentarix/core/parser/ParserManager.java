/*
 * Hands out one shared parser per format for an integer type code: 4, 6 and 12 get a
 * ContactParserImpl, 0, 3, 5, 8, 9 and 10 get a JSONParserImpl, and 7 gets a RestParserImpl. Each
 * parser is created on first request and reused afterward; any other code gets null. The manager
 * is a lazily created singleton reached through getInstance.
 */
package com.brinofen.rentarix.core.parser;

import com.brinofen.rentarix.core.parser.json.JSONParserImpl;

public class ParserManager {
    private static ParserManager instance;

    private Parser remoteXmlParser = null;

    private Parser remoteJSONParser = null;

    private Parser remoteRestParser = null;

    private ParserManager() {

    }

    public static ParserManager getInstance() {
        if (instance == null) {
            instance = new ParserManager();
        }
        return instance;
    }

    public Parser getAdapterParser(int type) {
        Parser adapterParser = null;
        //XML类型
        if (type == 4
                || type == 6
                || type == 12) {
            // Created once, so every later caller with one of these codes receives this same
            // instance.
            if (remoteXmlParser == null) {
                remoteXmlParser = new ContactParserImpl();
            }
            adapterParser = remoteXmlParser;
        }
        //JSON类型
        else if (type == 0
                || type == 3 ||
                type == 5 ||
                type == 8 ||
                type == 9
                || type == 10) {

            if (remoteJSONParser == null) {
                remoteJSONParser = new JSONParserImpl();
            }
            adapterParser = remoteJSONParser;
        }
        //Rest类型
        else if (type == 7) {

            if (remoteRestParser == null) {
                remoteRestParser = new RestParserImpl();
            }
            adapterParser = remoteRestParser;
        }
        return adapterParser;
    }
}
