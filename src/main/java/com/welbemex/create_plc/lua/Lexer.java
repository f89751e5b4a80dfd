/*
 * Turns Lua source text into a token list in one forward pass over the string, tracking the
 * current index and line. tokenize pulls tokens from next until an EOF token appears. next skips
 * blanks and comments, then dispatches on the first character to the number, name, string or
 * operator readers. Each token records the line where it started, and a character outside the
 * supported set raises LuaSyntaxException with that line. Position state lives in the instance, so
 * a second tokenize call starts at the end and yields only EOF.
 */
package com.welbemex.create_plc.lua;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts a Lua source string into a list of {@link Token}s.
 * Supports names, keywords, numbers, quoted strings with escapes, the Lua operator set,
 * {@code --} line comments and {@code --[[...]]} block comments.
 */
public final class Lexer {

    /**
     * readNameOrKeyword checks every scanned name against this map, so a word listed here never
     * becomes a NAME token.
     */
    private static final Map<String, TokenType> KEYWORDS = Map.ofEntries(
        Map.entry("and",      TokenType.AND),
        Map.entry("or",       TokenType.OR),
        Map.entry("not",      TokenType.NOT),
        Map.entry("nil",      TokenType.NIL),
        Map.entry("true",     TokenType.TRUE),
        Map.entry("false",    TokenType.FALSE),
        Map.entry("if",       TokenType.IF),
        Map.entry("then",     TokenType.THEN),
        Map.entry("elseif",   TokenType.ELSEIF),
        Map.entry("else",     TokenType.ELSE),
        Map.entry("end",      TokenType.END),
        Map.entry("while",    TokenType.WHILE),
        Map.entry("do",       TokenType.DO),
        Map.entry("for",      TokenType.FOR),
        Map.entry("in",       TokenType.IN),
        Map.entry("function", TokenType.FUNCTION),
        Map.entry("local",    TokenType.LOCAL),
        Map.entry("return",   TokenType.RETURN),
        Map.entry("break",    TokenType.BREAK)
    );

    private final String src;
    /**
     * Index of the next unread character in src.
     */
    private int pos;
    /**
     * Current 1-based line, raised by advance each time it consumes a newline.
     */
    private int line = 1;

    public Lexer(String src) {
        this.src = src;
    }

    /** Whether {@code text} is a reserved Lua keyword. */
    public static boolean isKeyword(String text) {
        return KEYWORDS.containsKey(text);
    }

    /**
     * The list always ends with exactly one EOF token, so an empty or comment-only source gives a
     * one-element list.
     */
    public List<Token> tokenize() {
        var tokens = new ArrayList<Token>();
        Token t;
        do {
            t = next();
            tokens.add(t);
        } while (t.type() != TokenType.EOF);
        return tokens;
    }

    // ---- Internals ----

    private char peek()        { return pos < src.length() ? src.charAt(pos)     : '\0'; }
    /**
     * Reading past the end yields '\0', which no check treats as a digit, letter or symbol, so
     * every scan loop stops cleanly at end of input.
     */
    private char peek(int off) { int i = pos + off; return i < src.length() ? src.charAt(i) : '\0'; }

    /**
     * All characters are consumed through here, which keeps line counting right; callers must
     * check that pos is in range first, since charAt throws otherwise.
     */
    private char advance() {
        char c = src.charAt(pos++);
        if (c == '\n') line++;
        return c;
    }

    /**
     * Consumes one character only when it equals expected; used to build two-character operators
     * such as '==' and '<='.
     */
    private boolean match(char expected) {
        if (peek() != expected) return false;
        advance();
        return true;
    }

    private Token next() {
        skipWhitespaceAndComments();
        // At end of input this returns EOF with an empty lexeme at the current line.
        if (pos >= src.length()) return Token.of(TokenType.EOF, "", line);
        // The line is captured before advance consumes anything, so each token carries the line it
        // starts on.
        int startLine = line;
        char c = advance();

        // A leading '.' starts a number only when a digit follows, so '.5' is a number while '..'
        // and '.x' go to the operator switch.
        if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek()))) return readNumber(c, startLine);
        if (Character.isLetter(c) || c == '_') return readNameOrKeyword(c, startLine);
        if (c == '"' || c == '\'') return readString(c, startLine);

        return switch (c) {
            case '+' -> Token.of(TokenType.PLUS,     "+",  startLine);
            case '-' -> Token.of(TokenType.MINUS,    "-",  startLine);
            case '*' -> Token.of(TokenType.STAR,     "*",  startLine);
            case '/' -> Token.of(TokenType.SLASH,    "/",  startLine);
            case '%' -> Token.of(TokenType.PERCENT,  "%",  startLine);
            case '^' -> Token.of(TokenType.CARET,    "^",  startLine);
            case '#' -> Token.of(TokenType.HASH,     "#",  startLine);
            case '(' -> Token.of(TokenType.LPAREN,   "(",  startLine);
            case ')' -> Token.of(TokenType.RPAREN,   ")",  startLine);
            case '[' -> Token.of(TokenType.LBRACKET, "[",  startLine);
            case ']' -> Token.of(TokenType.RBRACKET, "]",  startLine);
            case '{' -> Token.of(TokenType.LBRACE,   "{",  startLine);
            case '}' -> Token.of(TokenType.RBRACE,   "}",  startLine);
            case ';' -> Token.of(TokenType.SEMI,     ";",  startLine);
            case ',' -> Token.of(TokenType.COMMA,    ",",  startLine);
            case ':' -> Token.of(TokenType.COLON,    ":",  startLine);
            // '~' is only valid as part of '~='.
            case '~' -> {
                // '~=' becomes NEQ; any other character after '~' is left unread and the lone '~'
                // is rejected.
                if (match('=')) yield Token.of(TokenType.NEQ, "~=", startLine);
                throw new LuaSyntaxException("unexpected character '~'", startLine);
            }
            // '==' is tried before a single '=', so 'a==b' lexes as NAME EQ NAME rather than two
            // ASSIGN tokens.
            case '=' -> match('=') ? Token.of(TokenType.EQ,     "==", startLine)
                                   : Token.of(TokenType.ASSIGN, "=",  startLine);
            case '<' -> match('=') ? Token.of(TokenType.LE, "<=", startLine)
                                   : Token.of(TokenType.LT, "<",  startLine);
            case '>' -> match('=') ? Token.of(TokenType.GE, ">=", startLine)
                                   : Token.of(TokenType.GT, ">",  startLine);
            // A '.' followed by a digit was already handled by readNumber above.
            case '.' -> handleDot(startLine);
            default  -> throw new LuaSyntaxException("unexpected character '" + c + "'", startLine);
        };
    }

    private Token handleDot(int startLine) {
        // A third dot is not consumed, so '...' lexes as CONCAT followed by DOT.
        if (match('.')) return Token.of(TokenType.CONCAT, "..", startLine);
        // '.' not part of concat: field access.
        return Token.of(TokenType.DOT, ".", startLine);
    }

    /**
     * Loops because whitespace and comments may alternate, such as a comment, blank lines, then
     * another comment.
     */
    private void skipWhitespaceAndComments() {
        while (pos < src.length()) {
            char c = peek();
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                advance();
            } else if (c == '-' && peek(1) == '-') {
                // Both dashes are consumed before the comment kind is chosen; a single '-' never
                // reaches here and becomes MINUS.
                advance(); advance();
                if (peek() == '[' && peek(1) == '[') {
                    // Block comment: --[[ ... ]]
                    advance(); advance();
                    while (pos < src.length() && !(peek() == ']' && peek(1) == ']')) advance();
                    // An unclosed block comment runs to end of input without error; the closing
                    // ']]' is consumed only when found.
                    if (pos < src.length()) { advance(); advance(); }
                } else {
                    // Line comment: -- ... end-of-line
                    while (pos < src.length() && peek() != '\n') advance();
                }
            } else {
                break;
            }
        }
    }

    /**
     * Accepts digits, an optional fraction that must begin with a digit, and an optional exponent,
     * keeping the scanned text beside the parsed double; for example '3.5e2' gives the value
     * 350.0.
     */
    private Token readNumber(char first, int startLine) {
        var sb = new StringBuilder().append(first);
        while (Character.isDigit(peek())) sb.append(advance());
        // A dot not followed by a digit stays unread, so '1..x' lexes as NUMBER 1 then CONCAT.
        if (peek() == '.' && Character.isDigit(peek(1))) {
            sb.append(advance());
            while (Character.isDigit(peek())) sb.append(advance());
        }
        // An exponent with no digits, such as '1e', still enters the buffer and then fails parsing
        // below.
        if (peek() == 'e' || peek() == 'E') {
            sb.append(advance());
            if (peek() == '+' || peek() == '-') sb.append(advance());
            while (Character.isDigit(peek())) sb.append(advance());
        }
        double value;
        try {
            // A NumberFormatException from parsing is reported as a LuaSyntaxException at the
            // token's start line.
            value = Double.parseDouble(sb.toString());
        } catch (NumberFormatException ex) {
            throw new LuaSyntaxException("malformed number '" + sb + "'", startLine);
        }
        return new Token(TokenType.NUMBER, sb.toString(), value, startLine);
    }

    private Token readNameOrKeyword(char first, int startLine) {
        var sb = new StringBuilder().append(first);
        while (Character.isLetterOrDigit(peek()) || peek() == '_') sb.append(advance());
        String text = sb.toString();
        // Lookup is case-sensitive, so 'End' or 'NIL' lex as names.
        TokenType kw = KEYWORDS.get(text);
        return Token.of(kw != null ? kw : TokenType.NAME, text, startLine);
    }

    /**
     * Reads up to the matching quote, so the other quote kind may appear unescaped inside; the
     * token text is the decoded content without its quotes.
     */
    private Token readString(char quote, int startLine) {
        var sb = new StringBuilder();
        while (true) {
            // Reaching end of input before the closing quote is an error, as is a raw newline
            // below.
            if (pos >= src.length()) throw new LuaSyntaxException("unterminated string", startLine);
            char c = advance();
            // A raw newline inside quotes is a syntax error;
            // strings must use \n to include a line break.
            if (c == '\n') throw new LuaSyntaxException("unterminated string", startLine);
            if (c == quote) break;
            if (c == '\\') {
                // A backslash as the final character cannot start an escape, so the string counts
                // as unterminated.
                if (pos >= src.length()) throw new LuaSyntaxException("unterminated string", startLine);
                char esc = advance();
                // An escaped real newline falls to the default branch and is kept, so a backslash
                // at line end carries the string onto the next line without error.
                switch (esc) {
                    case 'n'  -> sb.append('\n');
                    case 't'  -> sb.append('\t');
                    case '"'  -> sb.append('"');
                    case '\'' -> sb.append('\'');
                    case '\\' -> sb.append('\\');
                    case 'r'  -> sb.append('\r');
                    // Any other escaped character is kept as-is.
                    default   -> sb.append(esc);
                }
            } else {
                sb.append(c);
            }
        }
        return Token.of(TokenType.STRING, sb.toString(), startLine);
    }
}
