package unnamed;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.DFA;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.NoViableAltException;

public class TokenDfa extends DFA {

    public TokenDfa(Lexer lexer, BaseRecognizer recognizer) {
        this.lexer = lexer;
        this.recognizer = recognizer;
        this.decisionNumber = 10;
        this.eot = Lexer.eotTable;
        this.eof = Lexer.eofTable;
        this.min = Lexer.minTable;
        this.max = Lexer.maxTable;
        this.accept = Lexer.acceptTable;
        this.special = Lexer.specialTable;
        this.transition = Lexer.transitionTable;
    }

    @Override
    public String getDescription() {
        return "1:1: Tokens : ( T__17 | T__18 | T__19 | T__20 | T__21 | T__22 | T__23 | T__24 | T__25 | T__26 | T__27 | T__28 | T__29 | T__30 | T__31 | T__32 | T__33 | T__34 | T__35 | T__36 | T__37 | T__38 | T__39 | T__40 | T__41 | T__42 | T__43 | T__44 | T__45 | T__46 | Register | Identifier | UnsignedDecimal | NegativeDecimal | Hex | Comment | CommentZ | NewLine | WS );";
    }

    @Override
    public int specialStateTransition(int s, IntStream _input) throws NoViableAltException {
        IntStream input = _input;
        int _s = s;
        switch (s) {
            case 0: {
                int LA10_0 = input.LA(1);
                int alt10;
                alt10 = ((LA10_0 >= 0 && LA10_0 <= 9) || (LA10_0 >= 11 && LA10_0 <= 12) || (LA10_0 >= 14 && LA10_0 <= 65535)) ? 49 : ((LA10_0 == 10 || LA10_0 == 13)) ? 50 : 51;
                if (alt10 >= 0) {
                    return alt10;
                }
                break;
            }

            case 1: {
                int LA10_1 = input.LA(1);
                int alt10;
                alt10 = ((LA10_1 == 10 || LA10_1 == 13)) ? 50 : ((LA10_1 >= 0 && LA10_1 <= 9) || (LA10_1 >= 11 && LA10_1 <= 12) || (LA10_1 >= 14 && LA10_1 <= 65535)) ? 49 : 51;
                if (alt10 >= 0) {
                    return alt10;
                }
                break;
            }

        }

        NoViableAltException nvae = new NoViableAltException(getDescription(), 10, _s, input);
        error(nvae);
        throw nvae;
    }

    final Lexer lexer;
}
