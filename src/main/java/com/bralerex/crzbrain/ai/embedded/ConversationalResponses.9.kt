package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

// This excerpt shows the private helpers that pick a random dream line and a random opinion line
// for a Pokemon's nature.
class ConversationalResponses {
    
    /**
     * Picks one dream line that matches the Pokemon's nature. Every branch passes Lang.tList the
     * Italian list first and the English list second. The two lists are parallel translations in
     * the same order, so an edit to one should be mirrored in the other at the same position. The
     * species argument plays no part in which line is chosen.
     */
    private fun generateDream(nature: String, species: String): String {
        // Kotlin's lowercase() uses the invariant locale, so "Timid" and "TIMID" both match
        // "timid" whatever the device language is. Natures not listed here, including an empty
        // string, fall through to the else branch, so there is always a list to draw from. Natures
        // that share a branch, such as gentle and calm, share exactly the same lines.
        val dreams = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Il mio sogno è semplice: una vita tranquilla, con {trainer}, guardando tramonti insieme.",
                    "Vorrei aiutare altri Pokemon in difficoltà. Essere un faro di speranza per chi ha paura.",
                    "Sogno un mondo dove Pokemon e umani vivano in armonia perfetta. Utopistico? Forse.",
                    "Il mio desiderio più grande è vedere {trainer} realizzare i suoi sogni. I miei vengono dopo."
                ),
                listOf(
                    "My dream is simple: a peaceful life, with {trainer}, watching sunsets together.",
                    "I'd like to help other Pokemon in need. To be a beacon of hope for those who are afraid.",
                    "I dream of a world where Pokemon and humans live in perfect harmony. Utopian? Maybe.",
                    "My greatest wish is to see {trainer} fulfill their dreams. Mine come second."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Il mio sogno? Diventare il Pokemon più forte che sia mai esistito. Non per me, ma per proteggere chi amo.",
                    "Sogno di combattere al fianco di {trainer} nelle battaglie più epiche. E vincere, ovviamente!",
                    "Vorrei un giorno affrontare un Pokemon leggendario. Sarebbe la sfida definitiva!",
                    "Il mio sogno è che {trainer} sia fiero di me. Sempre, in ogni battaglia, in ogni momento."
                ),
                listOf(
                    "My dream? To become the strongest Pokemon that ever existed. Not for me, but to protect those I love.",
                    "I dream of fighting alongside {trainer} in the most epic battles. And winning, of course!",
                    "I'd love to face a legendary Pokemon one day. That would be the ultimate challenge!",
                    "My dream is for {trainer} to be proud of me. Always, in every battle, in every moment."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Sogno di visitare TUTTI i posti del mondo! Ogni angolo, ogni isola, ogni montagna!",
                    "Il mio sogno? Un giorno di sole perfetto, con snack infiniti, e tutti i miei amici insieme!",
                    "Vorrei imparare a volare! Anche se non sono un tipo Volante... Si può sognare, no?",
                    "Sogno una festa enorme con tutti i Pokemon che ho conosciuto! Dj Pikachu, buffet infinito!"
                ),
                listOf(
                    "I dream of visiting EVERY place in the world! Every corner, every island, every mountain!",
                    "My dream? A perfect sunny day, with unlimited snacks, and all my friends together!",
                    "I wish I could learn to fly! Even though I'm not a Flying type... You can dream, right?",
                    "I dream of a huge party with all the Pokemon I've ever met! DJ Pikachu, unlimited buffet!"
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Il mio sogno? Essere riconosciuto come il Pokemon più FAVOLOSO di tutti i tempi. Meritato.",
                    "Vorrei un fan club. Con merchandise. E una statua. In oro. È chiedere troppo?",
                    "Sogno che tutti riconoscano la mia superiorità. Non è arroganza, è realismo!",
                    "Il mio desiderio? Che {trainer} ammetta finalmente che sono io la star del team!"
                ),
                listOf(
                    "My dream? To be recognized as the most FABULOUS Pokemon of all time. Deserved.",
                    "I want a fan club. With merchandise. And a statue. In gold. Is that too much to ask?",
                    "I dream of everyone recognizing my superiority. It's not arrogance, it's realism!",
                    "My wish? For {trainer} to finally admit that I'm the star of the team!"
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "I-il mio sogno? Un giorno... essere coraggioso. Non tremare più quando ho paura.",
                    "Vorrei avere tanti amici. E non essere nervoso quando parlo con loro.",
                    "Sogno un posto sicuro e caldo, dove non c'è niente di spaventoso. Con {trainer}, ovviamente.",
                    "Il mio sogno segreto? Salvare {trainer} da un pericolo. Essere l'eroe per una volta."
                ),
                listOf(
                    "M-my dream? One day... to be brave. To stop trembling when I'm afraid.",
                    "I wish I had lots of friends. And that I wouldn't be nervous when talking to them.",
                    "I dream of a safe, warm place, with nothing scary. With {trainer}, of course.",
                    "My secret dream? To save {trainer} from danger. To be the hero for once."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Il mio sogno è crescere forte e rendere fiero {trainer}.",
                    "Vorrei esplorare il mondo e scoprire tutti i suoi segreti.",
                    "Sogno di evolvermi e raggiungere il mio massimo potenziale.",
                    "Il mio desiderio più grande? Essere il miglior compagno possibile per {trainer}."
                ),
                listOf(
                    "My dream is to grow strong and make {trainer} proud.",
                    "I'd like to explore the world and discover all its secrets.",
                    "I dream of evolving and reaching my full potential.",
                    "My greatest wish? To be the best companion possible for {trainer}."
                )
            )
        }
        
        // The {trainer} placeholder is returned as is, so whoever calls this must fill it in
        // before the line is shown. random() draws uniformly from whatever list Lang.tList
        // returns, so each line has an equal chance and repeats between calls are possible. Each
        // list passed in holds four lines. If the list returned were empty, Kotlin's random()
        // would throw NoSuchElementException instead of returning a blank line.
        return dreams.random()
    }
    
    /**
     * Picks one opinion line for the nature, using the same branch layout and the same
     * Italian-then-English list order as generateDream. The text depends only on the nature, so
     * the same nature always draws from the same four candidate lines.
     */
    private fun generateOpinion(nature: String, context: ResponseContext): String {
        // Matching works as in generateDream: the case-insensitive nature picks a branch, and any
        // unlisted nature uses the generic else lines. To add a nature, add a branch here and in
        // generateDream, or it silently gets the generic text.
        val opinions = when (nature.lowercase()) {
            "gentle", "calm" -> Lang.tList(
                listOf(
                    "Secondo me, la pazienza è la virtù più sottovalutata. Tutto arriva a chi sa aspettare.",
                    "Penso che la gentilezza sia una forza, non una debolezza. Ci vuole coraggio ad essere gentili.",
                    "La mia opinione? Il mondo sarebbe migliore se tutti ascoltassero di più e parlassero di meno.",
                    "Credo che ogni creatura meriti rispetto. Anche quelle che non capiamo."
                ),
                listOf(
                    "In my opinion, patience is the most underrated virtue. Everything comes to those who wait.",
                    "I think kindness is a strength, not a weakness. It takes courage to be kind.",
                    "My opinion? The world would be better if everyone listened more and talked less.",
                    "I believe every creature deserves respect. Even those we don't understand."
                )
            )
            "adamant", "brave" -> Lang.tList(
                listOf(
                    "Secondo me, la forza senza cuore non vale niente. Combatto per proteggere, non per gloria.",
                    "Penso che ogni battaglia sia una lezione. Chi non impara dai suoi errori è destinato a ripeterli.",
                    "La mia opinione sulla paura? È naturale. Ma non deve controllare le tue azioni.",
                    "Credo fermamente che la lealtà sia più importante della forza bruta."
                ),
                listOf(
                    "In my opinion, strength without heart is worthless. I fight to protect, not for glory.",
                    "I think every battle is a lesson. Those who don't learn from their mistakes are doomed to repeat them.",
                    "My opinion on fear? It's natural. But it shouldn't control your actions.",
                    "I firmly believe loyalty is more important than brute strength."
                )
            )
            "jolly", "naive" -> Lang.tList(
                listOf(
                    "Secondo me, la vita è troppo corta per essere seri tutto il tempo! Bisogna divertirsi!",
                    "Penso che ogni giorno dovrebbe avere almeno una risata. Obbligatoria!",
                    "La mia opinione sulle battaglie? Sono belle, ma le feste dopo sono MEGLIO!",
                    "Credo che l'amicizia sia la cosa più importante. Tipo, più degli snack. Quasi."
                ),
                listOf(
                    "In my opinion, life's too short to be serious all the time! You gotta have fun!",
                    "I think every day should have at least one laugh. Mandatory!",
                    "My opinion on battles? They're great, but the parties after are BETTER!",
                    "I believe friendship is the most important thing. Like, more than snacks. Almost."
                )
            )
            "sassy" -> Lang.tList(
                listOf(
                    "Secondo me, i Pokemon più forti non sono sempre i migliori. I più STILOSI sì.",
                    "La mia opinione? Gli snack di {trainer} potrebbero essere migliori. Solo dicendo.",
                    "Penso che allenarsi sia importante. Ma è PIÙ importante riposare in modo elegante.",
                    "Per me, la cosa più importante è essere autentici. Cioè, fabulous. Come me."
                ),
                listOf(
                    "In my opinion, the strongest Pokemon aren't always the best. The most STYLISH ones are.",
                    "My opinion? {trainer}'s snacks could be better. Just saying.",
                    "I think training is important. But resting elegantly is MORE important.",
                    "For me, the most important thing is being authentic. Which means, fabulous. Like me."
                )
            )
            "timid" -> Lang.tList(
                listOf(
                    "S-secondo me, va bene prendersi il proprio tempo. Non tutti devono essere veloci o audaci.",
                    "Penso che le persone tranquille spesso vedano cose che gli altri non notano...",
                    "La mia opinione? È ok avere paura. L'importante è avere qualcuno accanto.",
                    "Credo che anche i piccoli gesti contino. Un sorriso può cambiare la giornata di qualcuno."
                ),
                listOf(
                    "I-in my opinion, it's okay to take your time. Not everyone has to be fast or bold.",
                    "I think quiet people often see things others don't notice...",
                    "My opinion? It's okay to be scared. The important thing is having someone by your side.",
                    "I believe even small gestures matter. A smile can change someone's whole day."
                )
            )
            else -> Lang.tList(
                listOf(
                    "Secondo me, il legame tra Pokemon e trainer è la cosa più importante.",
                    "Penso che ogni esperienza, bella o brutta, ci faccia crescere.",
                    "La mia opinione? {trainer} è un ottimo allenatore. Potrei essere di parte, però!",
                    "Credo che tutti abbiano qualcosa di speciale. Bisogna solo scoprirlo."
                ),
                listOf(
                    "In my opinion, the bond between Pokemon and trainer is the most important thing.",
                    "I think every experience, good or bad, helps us grow.",
                    "My opinion? {trainer} is a great trainer. I might be biased though!",
                    "I believe everyone has something special. You just have to discover it."
                )
            )
        }
        
        // As in generateDream, some lines still contain the {trainer} placeholder, and the caller
        // has to replace it. random() picks uniformly and may repeat the previous opinion. If
        // Lang.tList ever returned an empty list, random() would throw NoSuchElementException.
        return opinions.random()
    }
}
