package com.welbemex.create_plc.lua;

/** Lexical token kinds for the minimal Lua subset. */
public enum TokenType {
    // Literals and names
    NAME, NUMBER, STRING,

    // Keywords
    AND, OR, NOT, NIL, TRUE, FALSE, IF, THEN, ELSEIF, ELSE, END,
    /**
     * IN serves the generic 'for'. COLON has a token kind too, but the parser accepts no method
     * calls.
     */
    WHILE, DO, FOR, IN, FUNCTION, LOCAL, RETURN, BREAK,

    // Operators
    PLUS, MINUS, STAR, SLASH, PERCENT, CARET, HASH,
    /**
     * ASSIGN is the single '=' used in assignments, locals, numeric for and table fields; EQ is
     * the comparison.
     */
    EQ, NEQ, LT, LE, GT, GE, ASSIGN,

    // Punctuation
    LPAREN, RPAREN, LBRACE, RBRACE, LBRACKET, RBRACKET,
    SEMI, COLON, COMMA, DOT, CONCAT,

    EOF
}
