/*
 * Turns Lua source text into an AST. Parser.parse lexes the text, then builds a Stat.Block by
 * recursive descent, and finally requires the end-of-program token. All methods share one token
 * list and one forward-only cursor; peek, match and expect read it or advance it. Statement
 * parsing picks a branch from the leading keyword, while expression parsing descends through one
 * method per precedence level, each calling the next tighter one. Any mismatch throws
 * LuaSyntaxException carrying the offending token's line.
 */
package com.welbemex.create_plc.lua;

import com.welbemex.create_plc.lua.ast.Expr;
import com.welbemex.create_plc.lua.ast.Stat;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written recursive-descent parser that builds the AST for a Lua program.
 * Expression precedence, loosest first: {@code or}, {@code and}, comparison, {@code ..},
 * additive, multiplicative, unary ({@code not # -}), {@code ^} (right-associative, binds
 * tighter than unary minus), then primaries and suffixes.
 */
public final class Parser {

    /**
     * Assumed to end with an EOF token: parsing stops at EOF, and the table-constructor lookahead
     * at pos + 1 relies on a token following any NAME.
     */
    private final List<Token> tokens;
    /**
     * Index of the next unconsumed token. It only ever moves forward, so the parser never
     * backtracks.
     */
    private int pos;

    public Parser(List<Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * Parses a whole program. parseBlock also stops at a stray 'end', 'else' or 'elseif', so the
     * EOF check is what rejects them: for "x = 1 end" it fails with "expected end of program but
     * found 'end'".
     */
    public static Stat.Block parse(String source) {
        List<Token> tokens = new Lexer(source).tokenize();
        Parser parser = new Parser(tokens);
        Stat.Block block = parser.parseBlock();
        parser.expect(TokenType.EOF, "end of program");
        return block;
    }

    // ===== token plumbing =======================================================================

    private Token peek() {
        return tokens.get(pos);
    }

    private Token previous() {
        return tokens.get(pos - 1);
    }

    private boolean check(TokenType type) {
        return peek().type() == type;
    }

    /**
     * Consumes the token only when it matches, so callers can test optional syntax without undoing
     * anything.
     */
    private boolean match(TokenType type) {
        if (check(type)) {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * Returns the consumed token so callers can read its text. On failure the message quotes the
     * current token and uses its line.
     */
    private Token expect(TokenType type, String what) {
        if (!check(type)) {
            throw new LuaSyntaxException("expected " + what + " but found '" + peek().text() + "'",
                    peek().line());
        }
        return tokens.get(pos++);
    }

    // ===== statements ===========================================================================

    private boolean blockEnd() {
        // Any of these tokens ends any block; the caller's own expect decides which is legal
        // there. For example, an 'else' after a while body fails at the 'end' check.
        TokenType t = peek().type();
        return t == TokenType.EOF || t == TokenType.END || t == TokenType.ELSE
                || t == TokenType.ELSEIF;
    }

    private Stat.Block parseBlock() {
        List<Stat> statements = new ArrayList<>();
        while (!blockEnd()) {
            // Empty statements are skipped and add no node.
            if (match(TokenType.SEMI)) {
                continue;
            }
            if (check(TokenType.RETURN)) {
                statements.add(parseReturn());
                // The enclosing expect then rejects anything after the return. "return 1 x = 2" at
                // top level fails the EOF check at 'x'.
                break; // `return` must be the block's last statement
            }
            statements.add(parseStatement());
        }
        return new Stat.Block(statements);
    }

    private Stat parseReturn() {
        int line = peek().line();
        expect(TokenType.RETURN, "return");
        List<Expr> values = new ArrayList<>();
        // A bare return, with nothing before a block end or ';', yields an empty value list.
        if (!blockEnd() && !check(TokenType.SEMI)) {
            values.add(parseExpr());
            while (match(TokenType.COMMA)) {
                values.add(parseExpr());
            }
        }
        match(TokenType.SEMI);
        return new Stat.Return(values, line);
    }

    private Stat parseStatement() {
        // The line is read before the keyword is consumed, so each node carries the line of its
        // keyword.
        int line = peek().line();
        if (match(TokenType.DO)) {
            Stat.Block body = parseBlock();
            expect(TokenType.END, "'end' to close 'do'");
            return new Stat.Do(body, line);
        }
        if (match(TokenType.WHILE)) {
            Expr cond = parseExpr();
            expect(TokenType.DO, "'do' after while condition");
            Stat.Block body = parseBlock();
            expect(TokenType.END, "'end' to close 'while'");
            return new Stat.While(cond, body, line);
        }
        if (match(TokenType.IF)) {
            return parseIf(line);
        }
        if (match(TokenType.FOR)) {
            return parseFor(line);
        }
        if (match(TokenType.LOCAL)) {
            return parseLocal(line);
        }
        if (match(TokenType.FUNCTION)) {
            return parseFunctionDecl(line, false);
        }
        if (match(TokenType.BREAK)) {
            return new Stat.Break(line);
        }
        // Anything that doesn't start with one of these keywords must be a call or an assignment.
        return parseExprStatement(line);
    }

    private Stat parseIf(int line) {
        List<Expr> conditions = new ArrayList<>();
        List<Stat.Block> blocks = new ArrayList<>();
        conditions.add(parseExpr());
        expect(TokenType.THEN, "'then' after if condition");
        blocks.add(parseBlock());
        while (match(TokenType.ELSEIF)) {
            conditions.add(parseExpr());
            expect(TokenType.THEN, "'then' after elseif condition");
            blocks.add(parseBlock());
        }
        // Stays null when there is no else branch; conditions and blocks always have the same
        // length.
        Stat.Block elseBlock = null;
        if (match(TokenType.ELSE)) {
            elseBlock = parseBlock();
        }
        expect(TokenType.END, "'end' to close 'if'");
        return new Stat.If(conditions, blocks, elseBlock, line);
    }

    private Stat parseFor(int line) {
        String name = expect(TokenType.NAME, "loop variable name").text();
        // A comma or 'in' right after the first name selects the generic form; otherwise the
        // numeric form's '=' is required.
        if (check(TokenType.COMMA) || check(TokenType.IN)) {
            return parseGenericFor(name, line);
        }
        expect(TokenType.ASSIGN, "'=' in numeric for");
        Expr start = parseExpr();
        expect(TokenType.COMMA, "',' after for start value");
        Expr stop = parseExpr();
        // Left null when the step is omitted; choosing a default is not done here.
        Expr step = null;
        if (match(TokenType.COMMA)) {
            step = parseExpr();
        }
        expect(TokenType.DO, "'do' after for range");
        Stat.Block body = parseBlock();
        expect(TokenType.END, "'end' to close 'for'");
        return new Stat.NumericFor(name, start, stop, step, body, line);
    }

    private Stat parseGenericFor(String firstName, int line) {
        List<String> names = new ArrayList<>();
        names.add(firstName);
        // At most two loop variables: in "for a, b, c in t" the 'in' check fails at the second
        // comma.
        if (match(TokenType.COMMA)) {
            names.add(expect(TokenType.NAME, "second loop variable name").text());
        }
        expect(TokenType.IN, "'in' after loop variables");
        Expr iterable = parseExpr();
        expect(TokenType.DO, "'do' after for ... in");
        Stat.Block body = parseBlock();
        expect(TokenType.END, "'end' to close 'for'");
        return new Stat.GenericFor(names, iterable, body, line);
    }

    private Stat parseLocal(int line) {
        // "local function f" shares the named-function path, with the local flag set.
        if (match(TokenType.FUNCTION)) {
            return parseFunctionDecl(line, true);
        }
        List<String> names = new ArrayList<>();
        names.add(expect(TokenType.NAME, "local variable name").text());
        while (match(TokenType.COMMA)) {
            names.add(expect(TokenType.NAME, "local variable name").text());
        }
        // Values may be fewer than names or absent: "local a, b" gives an empty list.
        List<Expr> values = new ArrayList<>();
        if (match(TokenType.ASSIGN)) {
            values.add(parseExpr());
            while (match(TokenType.COMMA)) {
                values.add(parseExpr());
            }
        }
        return new Stat.LocalDecl(names, values, line);
    }

    private Stat parseFunctionDecl(int line, boolean local) {
        // The name is a single NAME, so "function a.b()" fails at the '(' check because '.'
        // follows.
        String name = expect(TokenType.NAME, "function name").text();
        Expr.FunctionBody body = parseFunctionBody(line);
        return new Stat.FunctionDecl(name, local, body, line);
    }

    /** Parameter list plus body, starting at the '(' — shared by function statements and exprs. */
    private Expr.FunctionBody parseFunctionBody(int line) {
        // This message mentions a function name even when reached from an anonymous function
        // expression.
        expect(TokenType.LPAREN, "'(' after function name");
        List<String> params = new ArrayList<>();
        if (!check(TokenType.RPAREN)) {
            params.add(expect(TokenType.NAME, "parameter name").text());
            while (match(TokenType.COMMA)) {
                params.add(expect(TokenType.NAME, "parameter name").text());
            }
        }
        expect(TokenType.RPAREN, "')' after parameter list");
        Stat.Block body = parseBlock();
        expect(TokenType.END, "'end' to close function body");
        return new Expr.FunctionBody(params, body, line);
    }

    /** Expression statement: either a call, or an assignment of one or more targets. */
    private Stat parseExprStatement(int line) {
        // A call and an assignment target start the same way, so the suffixed expression is parsed
        // before the form is known.
        Expr first = parseSuffixedExpr();
        if (check(TokenType.ASSIGN) || check(TokenType.COMMA)) {
            List<Expr> targets = new ArrayList<>();
            targets.add(first);
            while (match(TokenType.COMMA)) {
                targets.add(parseSuffixedExpr());
            }
            expect(TokenType.ASSIGN, "'=' in assignment");
            List<Expr> values = new ArrayList<>();
            values.add(parseExpr());
            while (match(TokenType.COMMA)) {
                values.add(parseExpr());
            }
            // Targets are validated only after all values are parsed. "f() = 1" is rejected here
            // because its target is a Call.
            for (Expr target : targets) {
                if (!(target instanceof Expr.Variable || target instanceof Expr.Index)) {
                    throw new LuaSyntaxException("cannot assign to this expression", line);
                }
            }
            return new Stat.Assign(targets, values, line);
        }
        if (first instanceof Expr.Call call) {
            return new Stat.CallStat(call, line);
        }
        // Reached for bare expressions such as "x" or "a.b" that are neither called nor assigned.
        throw new LuaSyntaxException("syntax error: expression used as a statement", line);
    }

    // ===== expressions ==========================================================================

    private Expr parseExpr() {
        return parseOr();
    }

    private Expr parseOr() {
        Expr left = parseAnd();
        while (check(TokenType.OR)) {
            // The operator's line is kept. The loop makes the operator left-associative: "a or b
            // or c" becomes Or(Or(a, b), c).
            int line = peek().line();
            pos++;
            left = new Expr.Or(left, parseAnd(), line);
        }
        return left;
    }

    private Expr parseAnd() {
        Expr left = parseComparison();
        while (check(TokenType.AND)) {
            int line = peek().line();
            pos++;
            left = new Expr.And(left, parseComparison(), line);
        }
        return left;
    }

    private static boolean isComparisonOp(TokenType t) {
        return t == TokenType.LT || t == TokenType.LE || t == TokenType.GT || t == TokenType.GE
                || t == TokenType.EQ || t == TokenType.NEQ;
    }

    private Expr parseComparison() {
        Expr left = parseConcat();
        // Comparisons chain left to right: "a < b < c" becomes Binary("<", Binary("<", a, b), c).
        while (isComparisonOp(peek().type())) {
            Token op = tokens.get(pos++);
            left = new Expr.Binary(op.text(), left, parseConcat(), op.line());
        }
        return left;
    }

    private Expr parseConcat() {
        Expr left = parseAdditive();
        // The recursive call builds the right-leaning tree: "a".."b".."c" becomes Binary("..", a,
        // Binary("..", b, c)).
        if (check(TokenType.CONCAT)) { // right-associative
            Token op = tokens.get(pos++);
            return new Expr.Binary(op.text(), left, parseConcat(), op.line());
        }
        return left;
    }

    private Expr parseAdditive() {
        Expr left = parseMultiplicative();
        // Left-associative: "1 - 2 - 3" parses as (1 - 2) - 3.
        while (check(TokenType.PLUS) || check(TokenType.MINUS)) {
            Token op = tokens.get(pos++);
            left = new Expr.Binary(op.text(), left, parseMultiplicative(), op.line());
        }
        return left;
    }

    private Expr parseMultiplicative() {
        Expr left = parseUnary();
        while (check(TokenType.STAR) || check(TokenType.SLASH) || check(TokenType.PERCENT)) {
            Token op = tokens.get(pos++);
            left = new Expr.Binary(op.text(), left, parseUnary(), op.line());
        }
        return left;
    }

    private Expr parseUnary() {
        if (check(TokenType.NOT) || check(TokenType.MINUS) || check(TokenType.HASH)) {
            Token op = tokens.get(pos++);
            // NOT is stored under the fixed name "not"; '-' and '#' use their token text.
            String opText = op.type() == TokenType.NOT ? "not" : op.text();
            // `^` binds tighter than unary minus, so `-2^2` is `-(2^2)`.
            return new Expr.Unary(opText, parseUnary(), op.line());
        }
        return parsePow();
    }

    private Expr parsePow() {
        // The base is a suffixed expression, not a unary one, so "f(x)^2" raises the call result
        // while "-x^2" negates the power.
        Expr base = parseSuffixedExpr();
        if (check(TokenType.CARET)) { // right-associative, right operand may itself be unary
            Token op = tokens.get(pos++);
            // Going through parseUnary lets "2^-3" parse, and gives right association: "2^3^2"
            // becomes 2^(3^2).
            return new Expr.Binary("^", base, parseUnary(), op.line());
        }
        return base;
    }

    private Expr parseSuffixedExpr() {
        Expr expr = parsePrimary();
        // Suffixes apply left to right: "a.b[c](d)" becomes Call(Index(Index(a, "b"), c), [d]).
        while (true) {
            if (match(TokenType.DOT)) {
                Token name = expect(TokenType.NAME, "field name after '.'");
                // ".name" becomes an Index with a string-literal key, the same node shape as
                // ["name"].
                expr = new Expr.Index(expr, new Expr.Str(name.text(), name.line()), name.line());
            } else if (match(TokenType.LBRACKET)) {
                int line = previous().line();
                Expr key = parseExpr();
                expect(TokenType.RBRACKET, "']' after index expression");
                expr = new Expr.Index(expr, key, line);
            } else if (check(TokenType.LPAREN)) {
                int line = peek().line();
                expr = new Expr.Call(expr, parseArgs(), line);
            } else {
                return expr;
            }
        }
    }

    /**
     * An immediate ')' gives an empty argument list.
     */
    private List<Expr> parseArgs() {
        expect(TokenType.LPAREN, "'(' to start call arguments");
        List<Expr> args = new ArrayList<>();
        if (!check(TokenType.RPAREN)) {
            args.add(parseExpr());
            while (match(TokenType.COMMA)) {
                args.add(parseExpr());
            }
        }
        expect(TokenType.RPAREN, "')' to close call arguments");
        return args;
    }

    private Expr parsePrimary() {
        Token t = peek();
        return switch (t.type()) {
            case NIL -> {
                pos++;
                yield new Expr.Nil(t.line());
            }
            case TRUE -> {
                pos++;
                yield new Expr.True(t.line());
            }
            case FALSE -> {
                pos++;
                yield new Expr.False(t.line());
            }
            case NUMBER -> {
                pos++;
                yield new Expr.Number(t.number(), t.line());
            }
            case STRING -> {
                pos++;
                yield new Expr.Str(t.text(), t.line());
            }
            case NAME -> {
                pos++;
                yield new Expr.Variable(t.text(), t.line());
            }
            case FUNCTION -> {
                pos++;
                yield parseFunctionBody(t.line()); // anonymous function expression
            }
            // Parentheses return the inner node directly and add no wrapper node.
            case LPAREN -> {
                pos++;
                Expr inner = parseExpr();
                expect(TokenType.RPAREN, "')' to close parenthesized expression");
                yield inner;
            }
            // parseTableConstructor consumes the '{' itself, so pos is not advanced here.
            case LBRACE -> parseTableConstructor();
            default -> throw new LuaSyntaxException("unexpected token '" + t.text() + "'", t.line());
        };
    }

    private Expr parseTableConstructor() {
        int line = peek().line();
        expect(TokenType.LBRACE, "'{' to start table constructor");
        List<Expr.Field> fields = new ArrayList<>();
        // The loop ends at '}' or when a field has no separator after it. A trailing separator is
        // allowed: in "{1, 2,}" the comma after 2 is consumed and then '}' ends the loop.
        while (!check(TokenType.RBRACE)) {
            if (check(TokenType.LBRACKET)) {
                // `[expr] = value`
                pos++;
                Expr key = parseExpr();
                expect(TokenType.RBRACKET, "']' after table key");
                expect(TokenType.ASSIGN, "'=' after table key");
                fields.add(new Expr.Field(constantKey(key), parseExpr()));
            } else if (check(TokenType.NAME) && tokens.get(pos + 1).type() == TokenType.ASSIGN) {
                String key = tokens.get(pos).text();
                // Skips both the name and the '='.
                pos += 2;
                fields.add(new Expr.Field(key, parseExpr()));
            } else {
                // A null key marks a positional field; the index it gets is not assigned here.
                fields.add(new Expr.Field(null, parseExpr()));
            }
            // With no separator the loop stops, so "{1 2}" fails at the closing-brace check on
            // '2'.
            if (!match(TokenType.COMMA) && !match(TokenType.SEMI)) {
                break;
            }
        }
        expect(TokenType.RBRACE, "'}' to close table constructor");
        return new Expr.TableConstructor(fields, line);
    }

    /** Keys in {@code [key] = value} fields must be constant strings or numbers; returns the
     * raw key value. */
    private Object constantKey(Expr key) {
        // Only literal nodes pass: "[1 + 1] = v" is rejected because it is a Binary. "[("a")] = v"
        // is accepted, because parentheses yield the inner Str.
        if (key instanceof Expr.Str s) {
            return s.value();
        }
        if (key instanceof Expr.Number n) {
            return n.value();
        }
        throw new LuaSyntaxException("table constructor keys must be constant strings or numbers",
                key.line());
    }
}
