package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * Each topic map carries a "default" entry, so the fallback below is only reached if a map without
 * one is added.
 */
class SmartResponseGenerator {

    /**
     * Genera una risposta a una domanda sullo stato del Pokemon
     */
    private fun generateQuestionResponse(question: String, nature: String, context: ResponseContext): String? {
        // Matching is plain substring search on the lowercased text, so a keyword also fires
        // inside longer words: "eat" matches "great" and "rest" matches "interesting". Adding a
        // short keyword can pull unrelated questions into a topic.
        val lowerQuestion = question.lowercase()

        // Branches are tried top to bottom and the first match wins, so the order decides the
        // topic when a question contains keywords from several. "where are we" reaches the
        // location branch, but "do you want to eat" is taken by the hunger branch before the
        // "want" branch is tested.
        val responses = when {
            // Each topic passes an Italian map and an English map with the same nature keys to
            // Lang.tMap, which picks one of them; a nature added to one map should be added to the
            // other, or that language falls back to "default".
            lowerQuestion.contains("come stai") || lowerQuestion.contains("stai bene") || lowerQuestion.contains("how are you") || lowerQuestion.contains("you ok") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Sto alla grande! Pronto per qualsiasi sfida!", "Mai stato meglio! Forza!"),
                    "timid" to listOf("S-sto bene, grazie per chiedere...", "Un po' nervoso, ma ok..."),
                    "jolly" to listOf("Benissimo! Hehe! E tu?", "Alla grande! Yay!"),
                    "calm" to listOf("Sto bene, grazie. Tutto tranquillo.", "In pace. Sereno."),
                    "default" to listOf("Sto bene! Grazie!", "Tutto ok!")
                ),
                mapOf(
                    "brave" to listOf("I'm doing great! Ready for any challenge!", "Never been better! Let's go!"),
                    "timid" to listOf("I-I'm fine, thanks for asking...", "A bit nervous, but okay..."),
                    "jolly" to listOf("Doing great! Hehe! And you?", "Awesome! Yay!"),
                    "calm" to listOf("I'm fine, thanks. All peaceful.", "At peace. Serene."),
                    "default" to listOf("I'm good! Thanks!", "All fine!")
                )
            )

            // "eat" sits after the greeting branch, so "how are you, want to eat?" is answered as
            // a greeting.
            lowerQuestion.contains("fame") || lowerQuestion.contains("mangiare") || lowerQuestion.contains("hungry") || lowerQuestion.contains("eat") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Un guerriero ha sempre appetito!", "Cibo? Sempre pronto!"),
                    "timid" to listOf("U-un po' di fame...", "Forse... qualcosina..."),
                    "jolly" to listOf("CIBO! S\u00ecs\u00ec! Gnam!", "Sempre fame! Hehe!"),
                    "default" to listOf("Un po' di fame c'\u00e8!", "Potrei mangiare qualcosa!")
                ),
                mapOf(
                    "brave" to listOf("A warrior is always hungry!", "Food? Always ready!"),
                    "timid" to listOf("A-a little hungry...", "Maybe... just a nibble..."),
                    "jolly" to listOf("FOOD! Yes yes! Yum!", "Always hungry! Hehe!"),
                    "default" to listOf("A bit hungry for sure!", "I could eat something!")
                )
            )

            lowerQuestion.contains("stanco") || lowerQuestion.contains("riposo") || lowerQuestion.contains("tired") || lowerQuestion.contains("rest") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Non conosco stanchezza! ...forse un po'.", "I veri guerrieri non si stancano!"),
                    "timid" to listOf("S-sono un po' stanco...", "Forse... un riposino..."),
                    "jolly" to listOf("Stanco? Mai! Beh... forse un pochino!", "Riposare \u00e8 noioso!"),
                    "default" to listOf("Un po' di riposo non guasterebbe.", "Potrei riposare...")
                ),
                mapOf(
                    "brave" to listOf("I don't know fatigue! ...well, maybe a little.", "True warriors never tire!"),
                    "timid" to listOf("I-I'm a bit tired...", "Maybe... a little nap..."),
                    "jolly" to listOf("Tired? Never! Well... maybe a tiny bit!", "Resting is boring!"),
                    "default" to listOf("A bit of rest wouldn't hurt.", "I could use a break...")
                )
            )

            // "siamo" and "are we" are broad: "siamo stanchi" never gets here because the
            // tiredness branch comes first, while "are we friends" lands here as a location
            // question.
            lowerQuestion.contains("dove") || lowerQuestion.contains("siamo") || lowerQuestion.contains("where") || lowerQuestion.contains("are we") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("In un posto che conquisteremo!", "Ovunque, sono pronto!"),
                    "timid" to listOf("N-non lo so bene... \u00e8 sicuro qui?", "Questo posto mi sembra..."),
                    "jolly" to listOf("Un posto nuovo! Che avventura!", "Esploriamo! Dove andiamo?"),
                    "default" to listOf("Siamo in ${context.biome}!", "Un posto interessante...")
                ),
                mapOf(
                    "brave" to listOf("A place we'll conquer!", "Wherever, I'm ready!"),
                    "timid" to listOf("I-I'm not sure... is it safe here?", "This place seems..."),
                    "jolly" to listOf("A new place! What an adventure!", "Let's explore! Where do we go?"),
                    "default" to listOf("We're in ${context.biome}!", "An interesting place...")
                )
            )

            lowerQuestion.contains("chi sei") || lowerQuestion.contains("cosa sei") || lowerQuestion.contains("who are you") || lowerQuestion.contains("what are you") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Sono un guerriero! Il pi\u00f9 forte!", "Un campione in divenire!"),
                    "timid" to listOf("I-io? Solo un Pokemon...", "S-sono... me stesso?"),
                    "jolly" to listOf("Sono io! Il tuo amico! Hehe!", "Il Pokemon pi\u00f9 divertente!"),
                    "default" to listOf("Sono il tuo Pokemon!", "Il tuo compagno di avventure!")
                ),
                mapOf(
                    "brave" to listOf("I'm a warrior! The strongest!", "A champion in the making!"),
                    "timid" to listOf("M-me? Just a Pokemon...", "I-I'm... myself?"),
                    "jolly" to listOf("It's me! Your buddy! Hehe!", "The most fun Pokemon ever!"),
                    "default" to listOf("I'm your Pokemon!", "Your adventure companion!")
                )
            )

            lowerQuestion.contains("vuoi") || lowerQuestion.contains("preferisci") || lowerQuestion.contains("want") || lowerQuestion.contains("prefer") -> Lang.tMap(
                mapOf(
                    "brave" to listOf("Voglio diventare pi\u00f9 forte!", "Combattere e vincere!"),
                    "timid" to listOf("V-vorrei stare al sicuro...", "Mi piacerebbe... pace..."),
                    "jolly" to listOf("Giocare! E mangiare! E correre!", "Divertirmi con te!"),
                    "default" to listOf("Stare con te!", "Avventure insieme!")
                ),
                mapOf(
                    "brave" to listOf("I want to get stronger!", "Fight and win!"),
                    "timid" to listOf("I-I'd like to be safe...", "I'd like... peace..."),
                    "jolly" to listOf("Play! And eat! And run!", "Have fun with you!"),
                    "default" to listOf("Be with you!", "Adventures together!")
                )
            )

            else -> null
        }

        // A null here means no keyword matched; callers receive null and are left to choose
        // another kind of reply.
        if (responses == null) return null

        // Unknown natures fall back to "default"; natures are compared lowercased, so the keys
        // must stay lowercase.
        val natureResponses = responses[nature.lowercase()] ?: responses["default"] ?: return null

        // Answers only 70% of the time
        return if (Random.nextFloat() < 0.7f) {
            natureResponses.random()
        } else {
            null
        }
    }
}
