package com.bralerex.crzbrain.ai.embedded

/**
 * Private helpers that rewrite a piece of text with framing phrases, tone variations
 * and sentence patterns in Italian and English.
 */
object LexicalVariety {

    private fun restructureCompletely62(t: String): String {
        val emotions = listOf("Mi sento di dire che ", "Ho la sensazione che ", "Penso proprio che ")
        // Lowercases only the first char, strips any run of trailing '.', '!' or '?', then ends
        // with one '.', e.g. "Ciao!!" becomes "<frame>ciao."; an empty input yields just the frame
        // plus ".".
        return emotions.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "."
    }
    private fun restructureCompletely64(t: String): String {
        val starters = listOf("Sai che ", "Non credi che ", "Non pensi che ")
        // Same normalisation as restructureCompletely62, but the result is always closed with "?",
        // so "Va bene." becomes "<starter>va bene?".
        return starters.random() + t.replaceFirstChar { it.lowercase() }.trimEnd('.', '!', '?') + "?"
    }
    private fun restructureCompletely65(t: String): String {
        val emphasis = listOf("Davvero, ", "Sul serio, ", "Credimi, ")
        // Unlike the other restructurers, the text is appended unchanged: no lowercasing of the
        // first letter and no trimming of punctuation.
        return emphasis.random() + t
    }
    private fun restructureCompletely67(t: String): String {
        val temporal = listOf("In questo momento ", "Proprio ora ", "Adesso ")
        // First letter is lowercased but trailing punctuation is kept as given, so the result may
        // end without any mark if the input had none.
        return temporal.random() + t.replaceFirstChar { it.lowercase() }
    }
    private fun restructureCompletely69(t: String): String {
        // Always the same prefix; there is no random choice here, unlike the other
        // restructureCompletely helpers.
        return "Mi viene da pensare... " + t.replaceFirstChar { it.lowercase() }
    }
    /**
     * Each sentence pattern wraps its argument verbatim with no case or punctuation change, so a
     * capitalised or already-punctuated argument shows up inside the sentence as is.
     */
    private fun sentencePatternsIt72(s: String): String = "Mi sento ${s}!"
    private fun sentencePatternsIt73(s: String): String = "Sono così ${s} oggi!"
    private fun sentencePatternsIt74(s: String): String = "Che bello essere ${s}!"
    private fun sentencePatternsIt75(s: String): String = "La ${s} mi pervade!"
    /**
     * The argument is inserted twice, e.g. "felice" gives "felice... sì, sono davvero felice!".
     */
    private fun sentencePatternsIt76(s: String): String = "${s}... sì, sono davvero ${s}!"
    private fun sentencePatternsIt77(s: String): String = "Non potrei essere più ${s}!"
    /**
     * Patterns 78 to 83 read as verb phrases and the earlier ones as adjectives; passing the wrong
     * kind produces an ungrammatical sentence.
     */
    private fun sentencePatternsIt78(s: String): String = "Sto per ${s}!"
    private fun sentencePatternsIt79(s: String): String = "È ora di ${s}!"
    private fun sentencePatternsIt80(s: String): String = "Devo ${s}!"
    private fun sentencePatternsIt81(s: String): String = "Voglio ${s} adesso!"
    private fun sentencePatternsIt82(s: String): String = "Mi preparo a ${s}!"
    private fun sentencePatternsIt83(s: String): String = "${s}? Ci sto!"
    /**
     * Patterns 84 to 89 expect a full clause after "che", so the argument should be a clause
     * rather than a single word.
     */
    private fun sentencePatternsIt84(s: String): String = "Noto che ${s}..."
    private fun sentencePatternsIt85(s: String): String = "Vedo che ${s}."
    private fun sentencePatternsIt86(s: String): String = "Mi sembra che ${s}."
    private fun sentencePatternsIt87(s: String): String = "Ho l'impressione che ${s}."
    private fun sentencePatternsIt88(s: String): String = "Da quello che vedo, ${s}."
    private fun sentencePatternsIt89(s: String): String = "Pare che ${s}."
    private fun sentencePatternsIt90(s: String): String = "Mi chiedo ${s}..."
    private fun sentencePatternsIt91(s: String): String = "Chissà ${s}?"
    private fun sentencePatternsIt92(s: String): String = "Eh? ${s}?"
    private fun sentencePatternsIt93(s: String): String = "Davvero ${s}?"
    private fun sentencePatternsIt94(s: String): String = "Ma ${s}?"
    private fun sentencePatternsIt95(s: String): String = "Aspetta, ${s}?"
    /**
     * English patterns 96 to 119 mirror the Italian ones 72 to 95 one to one in order and in the
     * kind of argument expected.
     */
    private fun sentencePatternsEn96(s: String): String = "I feel ${s}!"
    private fun sentencePatternsEn97(s: String): String = "I'm so ${s} today!"
    private fun sentencePatternsEn98(s: String): String = "How great to be ${s}!"
    private fun sentencePatternsEn99(s: String): String = "${s} fills me up!"
    /**
     * Like sentencePatternsIt76, the argument is inserted twice.
     */
    private fun sentencePatternsEn100(s: String): String = "${s}... yes, I'm truly ${s}!"
    private fun sentencePatternsEn101(s: String): String = "I couldn't be more ${s}!"
    private fun sentencePatternsEn102(s: String): String = "I'm about to ${s}!"
    private fun sentencePatternsEn103(s: String): String = "It's time to ${s}!"
    private fun sentencePatternsEn104(s: String): String = "I must ${s}!"
    private fun sentencePatternsEn105(s: String): String = "I want to ${s} right now!"
    private fun sentencePatternsEn106(s: String): String = "I'm getting ready to ${s}!"
    private fun sentencePatternsEn107(s: String): String = "${s}? I'm in!"
    private fun sentencePatternsEn108(s: String): String = "I notice that ${s}..."
    private fun sentencePatternsEn109(s: String): String = "I see that ${s}."
    private fun sentencePatternsEn110(s: String): String = "It seems that ${s}."
    private fun sentencePatternsEn111(s: String): String = "I get the impression that ${s}."
    private fun sentencePatternsEn112(s: String): String = "From what I can see, ${s}."
    private fun sentencePatternsEn113(s: String): String = "It appears that ${s}."
    private fun sentencePatternsEn114(s: String): String = "I wonder ${s}..."
    private fun sentencePatternsEn115(s: String): String = "Who knows ${s}?"
    private fun sentencePatternsEn116(s: String): String = "Huh? ${s}?"
    private fun sentencePatternsEn117(s: String): String = "Really ${s}?"
    private fun sentencePatternsEn118(s: String): String = "But ${s}?"
    private fun sentencePatternsEn119(s: String): String = "Wait, ${s}?"
    /**
     * Tone variations add a prefix or suffix around the text without touching it, so its own
     * trailing punctuation stays, e.g. "Ciao!" gives "Ciao!!!".
     */
    private fun toneVariationsIt120(t: String): String = "${t}!!"
    private fun toneVariationsIt121(t: String): String = "WOW! ${t}"
    private fun toneVariationsIt122(t: String): String = "Fantastico! ${t}"
    private fun toneVariationsIt123(t: String): String = "${t} YEEE!"
    private fun toneVariationsIt124(t: String): String = "Incredibile! ${t}"
    private fun toneVariationsIt125(t: String): String = "Um... ${t}"
    private fun toneVariationsIt126(t: String): String = "${t} ...forse."
    private fun toneVariationsIt127(t: String): String = "E-ecco... ${t}"
    private fun toneVariationsIt128(t: String): String = "Beh... ${t} ...credo."
    private fun toneVariationsIt129(t: String): String = "${t} ...o no?"
    private fun toneVariationsIt130(t: String): String = "${t} Punto."
    private fun toneVariationsIt131(t: String): String = "Esatto, ${t}"
    private fun toneVariationsIt132(t: String): String = "${t} Ovviamente."
    private fun toneVariationsIt133(t: String): String = "Chiaramente, ${t}"
    private fun toneVariationsIt134(t: String): String = "${t} E basta."
    private fun toneVariationsIt135(t: String): String = "Hmm... ${t}"
    private fun toneVariationsIt136(t: String): String = "Riflettendoci, ${t}"
    private fun toneVariationsIt137(t: String): String = "${t} ...interessante."
    private fun toneVariationsIt138(t: String): String = "A pensarci bene, ${t}"
    private fun toneVariationsIt139(t: String): String = "Vediamo... ${t}"
    private fun toneVariationsIt140(t: String): String = "Hehe! ${t}"
    private fun toneVariationsIt141(t: String): String = "${t} Ihih~"
    private fun toneVariationsIt142(t: String): String = "Ops! ${t}"
    private fun toneVariationsIt143(t: String): String = "${t} ...scherzavo! O forse no?"
    private fun toneVariationsIt144(t: String): String = "Indovina? ${t}"
    /**
     * English tone variations 145 to 169 mirror the Italian ones 120 to 144 in the same order.
     */
    private fun toneVariationsEn145(t: String): String = "${t}!!"
    private fun toneVariationsEn146(t: String): String = "WOW! ${t}"
    private fun toneVariationsEn147(t: String): String = "Awesome! ${t}"
    private fun toneVariationsEn148(t: String): String = "${t} YEEE!"
    private fun toneVariationsEn149(t: String): String = "Incredible! ${t}"
    private fun toneVariationsEn150(t: String): String = "Um... ${t}"
    private fun toneVariationsEn151(t: String): String = "${t} ...maybe."
    private fun toneVariationsEn152(t: String): String = "W-well... ${t}"
    private fun toneVariationsEn153(t: String): String = "So... ${t} ...I think."
    private fun toneVariationsEn154(t: String): String = "${t} ...or not?"
    private fun toneVariationsEn155(t: String): String = "${t} Period."
    private fun toneVariationsEn156(t: String): String = "Exactly, ${t}"
    private fun toneVariationsEn157(t: String): String = "${t} Obviously."
    private fun toneVariationsEn158(t: String): String = "Clearly, ${t}"
    private fun toneVariationsEn159(t: String): String = "${t} And that's that."
    private fun toneVariationsEn160(t: String): String = "Hmm... ${t}"
    private fun toneVariationsEn161(t: String): String = "Thinking about it, ${t}"
    private fun toneVariationsEn162(t: String): String = "${t} ...interesting."
    private fun toneVariationsEn163(t: String): String = "Come to think of it, ${t}"
    private fun toneVariationsEn164(t: String): String = "Let's see... ${t}"
    private fun toneVariationsEn165(t: String): String = "Hehe! ${t}"
    private fun toneVariationsEn166(t: String): String = "${t} Teehee~"
    private fun toneVariationsEn167(t: String): String = "Oops! ${t}"
    private fun toneVariationsEn168(t: String): String = "${t} ...just kidding! Or am I?"
    private fun toneVariationsEn169(t: String): String = "Guess what? ${t}"

}
