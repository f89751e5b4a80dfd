package com.welbemex.create_plc.lua;

/**
 * A lexed token. {@code text} holds the identifier, keyword, string, or operator spelling; {@code number} holds the
 * value of a {@link TokenType#NUMBER} token. Plain record with no Minecraft dependencies.
 */
public record Token(TokenType type, String text, double number, int line) {
    /**
     * Non-number tokens carry 0 in number; only NUMBER tokens give that field meaning.
     */
    public static Token of(TokenType type, String text, int line) {
        return new Token(type, text, 0, line);
    }
}
