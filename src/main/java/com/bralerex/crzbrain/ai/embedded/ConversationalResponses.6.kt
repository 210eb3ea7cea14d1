package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang
import kotlin.random.Random

/**
 * Sistema di conversazioni libere per permettere ai pet di raccontare storie,
 * fare battute, condividere pensieri casuali, creando un'esperienza più viva e coinvolgente.
 */
class ConversationalResponses {

    /**
     * Tipi di contenuto conversazionale
     */
    private enum class ContentType {
        STORY,           // Racconto/storia
        OBSERVATION,     // Osservazione casuale
        THOUGHT,         // Pensiero personale
        JOKE,            // Battuta/scherzo
        MEMORY,          // Ricordo
        FACT,            // Fatto curioso
        DREAM,           // Sogno/desiderio
        OPINION          // Opinione
    }

    /**
     * Seleziona un tipo di contenuto basato sulla natura
     */
    private fun selectContentType(nature: String): ContentType {
        // Matching ignores case. Any nature not listed, including an empty string, falls into the
        // else table with six types. That table never yields DREAM or OPINION.
        val weights = when (nature.lowercase()) {
            "jolly", "naive" -> mapOf(
                ContentType.JOKE to 30,
                ContentType.STORY to 25,
                ContentType.OBSERVATION to 20,
                ContentType.DREAM to 15,
                ContentType.THOUGHT to 10
            )
            "adamant", "brave", "bold" -> mapOf(
                ContentType.STORY to 35,
                ContentType.MEMORY to 25,
                ContentType.OPINION to 20,
                ContentType.FACT to 15,
                ContentType.THOUGHT to 5
            )
            "modest", "calm", "gentle" -> mapOf(
                ContentType.THOUGHT to 30,
                ContentType.OBSERVATION to 25,
                ContentType.MEMORY to 20,
                ContentType.OPINION to 15,
                ContentType.STORY to 10
            )
            "impish", "sassy", "naughty" -> mapOf(
                ContentType.JOKE to 35,
                ContentType.OPINION to 30,
                ContentType.OBSERVATION to 20,
                ContentType.STORY to 15
            )
            "bashful", "timid", "careful" -> mapOf(
                ContentType.OBSERVATION to 30,
                ContentType.THOUGHT to 25,
                ContentType.MEMORY to 20,
                ContentType.DREAM to 15,
                ContentType.FACT to 10
            )
            else -> mapOf(
                ContentType.STORY to 20,
                ContentType.OBSERVATION to 20,
                ContentType.THOUGHT to 20,
                ContentType.JOKE to 15,
                ContentType.MEMORY to 15,
                ContentType.FACT to 10
            )
        }
        
        // Every table here has positive weights (totals: 100, 100, 100, 100, 100, 100), and
        // Random.nextInt needs a total above zero. A table with all zero weights would make it
        // throw instead of choosing a type.
        val totalWeight = weights.values.sum()
        var random = Random.nextInt(totalWeight)
        
        // mapOf keeps insertion order, so entries are tried in the order written. Example with the
        // jolly table: a draw of 42 becomes 42-30=12 after JOKE, then 12-25=-13 after STORY, so
        // STORY is returned.
        for ((type, weight) in weights) {
            random -= weight
            if (random <= 0) return type
        }
        
        // The draw is at most totalWeight-1, and the subtractions add up to totalWeight by the
        // last entry. So for these tables the loop always returns first, and this line only
        // satisfies the required return value.
        return ContentType.OBSERVATION
    }

    /**
     * Genera una storia basata sulla natura
     */
    private fun generateStory(nature: String, species: String, types: List<String>, context: ResponseContext): String {
        // The nature groups here do not match the ones in selectContentType. "bold" is not listed
        // here, and neither are "impish", "naughty" in the same place nor "careful". Those natures
        // get the else stories, so a change to a group in one function does not carry over to the
        // other.
        val stories = when (nature.lowercase()) {
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Oh oh oh! Ti racconto di quando ho provato a volare! Spoiler: non so volare. Ma è stato DIVERTENTISSIMO provare! Sono caduto in un cespuglio e ho trovato delle bacche buonissime!",
                    "Una volta ho fatto uno scherzo epico! Ho nascosto le scarpe di {trainer} e lui le ha cercate per un'ora! Poi mi ha sgridato ma rideva anche lui. Hehehe!",
                    "Sai qual è il segreto della felicità? Io credo sia trovare qualcosa di bello in ogni giorno! Oggi per esempio... c'è il sole! O la pioggia! Comunque, qualcosa di bello!",
                    "Ho un sogno segreto: voglio vedere tutti i posti del mondo! Ogni bioma, ogni montagna, ogni oceano! Con {trainer} ovviamente!"
                ),
                listOf(
                    "Oh oh oh! Let me tell you about when I tried to fly! Spoiler: I can't fly. But it was SO MUCH FUN trying! I fell into a bush and found some delicious berries!",
                    "One time I pulled an epic prank! I hid {trainer}'s shoes and they looked for them for an hour! Then they scolded me but they were laughing too. Hehehe!",
                    "You know what the secret to happiness is? I think it's finding something beautiful in every day! Today for example... there's sunshine! Or rain! Either way, something beautiful!",
                    "I have a secret dream: I want to see every place in the world! Every biome, every mountain, every ocean! With {trainer} of course!"
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Una volta ho affrontato un nemico molto più grande di me. Ero terrorizzato, ma non potevo tirarmi indietro. Alla fine ho vinto! La lezione? Il coraggio non è non avere paura, è agire nonostante la paura.",
                    "Sai, quando ero piccolo, gli altri mi sottovalutavano sempre. Ma io mi allenavo in segreto ogni giorno. Ora guardami! Mai arrendersi ai giudizi degli altri.",
                    "Ti racconto di quella volta che mi sono perso durante una tempesta. Tutti mi cercavano, ma io avevo trovato riparo e aspettavo paziente. A volte la vera forza è saper aspettare.",
                    "C'era un Pokemon leggendario nelle storie della mia famiglia. Si dice che proteggesse la foresta da solo. Io voglio essere come lui, proteggere chi amo."
                ),
                listOf(
                    "I once faced an enemy much bigger than me. I was terrified, but I couldn't back down. In the end I won! The lesson? Courage isn't about not being afraid, it's about acting despite the fear.",
                    "You know, when I was little, others always underestimated me. But I trained in secret every day. Now look at me! Never give in to other people's judgments.",
                    "Let me tell you about the time I got lost during a storm. Everyone was looking for me, but I'd found shelter and waited patiently. Sometimes true strength is knowing how to wait.",
                    "There was a legendary Pokemon in my family's stories. They say it protected the forest all by itself. I want to be like it, protecting those I love."
                )
            )
            "bashful", "timid" -> Lang.tList(
                listOf(
                    "U-una volta... ho provato a parlare con un Pokemon che mi piaceva tanto. Ero così nervoso che sono scappato! Ma sai cosa? Il giorno dopo ci ho riprovato. Piano piano, si migliora.",
                    "C-conosco una storia... C'era un piccolo Pokemon che aveva paura di tutto. Ma un giorno dovette salvare un amico, e scoprì che l'amore è più forte della paura.",
                    "Mi ricordo quando ho visto il mare per la prima volta... Era così grande che mi sono spaventato. Ma {trainer} mi ha tenuto la mano, e poi è diventato bellissimo.",
                    "Sai... a volte mi chiedo se gli altri mi trovano strano perché sono così timido. Ma poi penso che va bene essere se stessi. Giusto?"
                ),
                listOf(
                    "O-once... I tried to talk to a Pokemon I really liked. I was so nervous that I ran away! But you know what? The next day I tried again. Little by little, you get better.",
                    "I-I know a story... There was a little Pokemon that was afraid of everything. But one day it had to save a friend, and it discovered that love is stronger than fear.",
                    "I remember when I saw the ocean for the first time... It was so vast that I got scared. But {trainer} held my hand, and then it became beautiful.",
                    "You know... sometimes I wonder if others find me weird because I'm so shy. But then I think it's okay to be yourself. Right?"
                )
            )
            "sassy", "naughty" -> Lang.tList(
                listOf(
                    "Pfft, vuoi una storia? Ok. C'era una volta un Pokemon INCREDIBILMENTE bello e talentuoso. Cioè io, ovviamente. Fine della storia. *si sistema il pelo*",
                    "Ti racconto di quando ho battuto tre Pokemon in una volta sola. Ok forse erano due. Va bene, uno. MA ERA MOLTO FORTE! Probabilmente.",
                    "Sai cosa ho scoperto? Che se fai finta di non capire i comandi, {trainer} ti dà più snack per convincerti. Shh, non dirlo a nessuno!",
                    "Una volta ho visto un Pokemon che si credeva il migliore. L'ho sfidato e ho vinto. La morale? Non sottovalutare mai chi ha STILE come me."
                ),
                listOf(
                    "Pfft, you want a story? Fine. Once upon a time there was an INCREDIBLY beautiful and talented Pokemon. That's me, obviously. The end. *adjusts fur*",
                    "Let me tell you about when I beat three Pokemon at once. Ok maybe it was two. Fine, one. BUT IT WAS VERY STRONG! Probably.",
                    "You know what I discovered? If you pretend not to understand commands, {trainer} gives you more snacks to convince you. Shh, don't tell anyone!",
                    "I once saw a Pokemon that thought it was the best. I challenged it and won. The moral? Never underestimate someone with STYLE like me."
                )
            )
            "modest", "calm", "gentle" -> Lang.tList(
                listOf(
                    "C'è una cosa che ho imparato col tempo: la pazienza porta sempre frutti. Come quando aspetti che un fiore sbocci... non puoi forzarlo, ma quando succede, è magnifico.",
                    "Sai, osservando il mondo ho notato una cosa interessante. Anche le creature più diverse collaborano. L'ape e il fiore, il pesce e il corallo... Siamo tutti connessi.",
                    "Una volta ho meditato per un giorno intero guardando un lago. Non è successo niente di speciale. Ma ho capito che a volte non deve succedere niente. E va bene così.",
                    "Mi piace pensare che ogni incontro abbia un significato. Anche incontrare {trainer}... Forse doveva succedere. Forse siamo destinati a grandi cose insieme."
                ),
                listOf(
                    "There's something I've learned over time: patience always bears fruit. Like when you wait for a flower to bloom... you can't force it, but when it happens, it's magnificent.",
                    "You know, by watching the world I've noticed something interesting. Even the most different creatures collaborate. The bee and the flower, the fish and the coral... We're all connected.",
                    "Once I meditated for an entire day watching a lake. Nothing special happened. But I understood that sometimes nothing needs to happen. And that's okay.",
                    "I like to think every meeting has a meaning. Even meeting {trainer}... Maybe it was meant to be. Maybe we're destined for great things together."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Una volta ho viaggiato molto lontano da casa. Avevo paura, ma anche tanta curiosità. Alla fine, le cose nuove che ho scoperto valevano il viaggio.",
                    "Sai cosa mi ha insegnato {trainer}? Che anche quando sembra tutto difficile, domani è un nuovo giorno. E ogni nuovo giorno porta nuove possibilità.",
                    "C'è un posto speciale che ricordo sempre. Non so dirti dov'è esattamente, ma so che lì mi sentivo... in pace. Spero di trovarlo di nuovo un giorno.",
                    "Ho imparato che la forza vera non è solo nei muscoli. È anche nel cuore, nel credere in qualcosa, nel non mollare mai."
                ),
                listOf(
                    "I once traveled very far from home. I was scared, but also very curious. In the end, the new things I discovered were worth the journey.",
                    "You know what {trainer} taught me? That even when everything seems hard, tomorrow is a new day. And every new day brings new possibilities.",
                    "There's a special place I always remember. I can't tell you exactly where it is, but I know that there I felt... at peace. I hope to find it again someday.",
                    "I learned that true strength isn't just in the muscles. It's also in the heart, in believing in something, in never giving up."
                )
            )
        }
        
        // random() throws NoSuchElementException on an empty list, so each language list must keep
        // at least one story. The {trainer} placeholder is left in the returned text, so
        // substituting it is up to whatever uses this string.
        return stories.random()
    }

}
