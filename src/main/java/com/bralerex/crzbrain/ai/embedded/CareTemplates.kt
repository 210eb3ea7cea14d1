/*
 * Supplies the reply lines a Pokemon speaks after being healed, petted, fed or handed an item.
 * They are stored as fixed maps from lowercase nature names to lists of strings, with one Italian
 * and one English map per event. Each public getter passes its Italian and English maps to
 * Lang.tMap, Italian first, and looks the nature up in the map that comes back. It never picks a
 * single line or fills in placeholders, so the caller receives the whole list with any {trainer}
 * or {name} tokens still in it. A nature missing from a map falls back to the "hardy" list for
 * healing, and for the other three events to a short generic list built through Lang.tList. The
 * object holds no mutable state, so the getters can be called in any order.
 */
package com.bralerex.crzbrain.ai.embedded

import com.bralerex.crzbrain.config.Lang

/**
 * Healing, petting, feeding and item-given reply templates in the Pokemon's voice,
 * keyed by nature, in Italian and English.
 */
object CareTemplates {

    // --- HEAL TEMPLATES ---
    // Used when the player heals the Pokemon
    private val healTemplates_IT = mapOf(
        "jolly" to listOf(
            "AAAAH che sollievo! Mi sento BENISSIMO! Grazie {trainer}!",
            "Wooo! Sono guarito! Pronto per altre avventure!",
            "Yay yay yay! Tutta l'energia è tornata! Evviva!",
            "Hehe! Mi sento come nuovo! Anzi, MEGLIO!",
            "Oh oh oh! Le cure funzionano! Sono così felice!",
            "Grazie grazie grazie! Mi sento fantastico!",
            "Ahhh~ tutto passa! Ora sono carichissimo!",
            "{trainer} sei il migliore! Mi sento alla grande!",
            "Il dolore? Sparito! La gioia? RITORNATA!",
            "Whooo! Refreshed and ready! Ehm, rifrescato e pronto!"
        ),
        "brave" to listOf(
            "Grazie, {trainer}. Sono pronto a combattere di nuovo!",
            "La mia forza è tornata! Non ti deluderò!",
            "Hmph, le ferite guarite. Il coraggio mai scalfito.",
            "Cure ricevute. Il guerriero è di nuovo in piedi!",
            "Un breve riposo, poi torniamo in battaglia!",
            "Il mio spirito non si era mai spento. Ora il corpo è con lui.",
            "Grazie per avermi curato. Ti ripagherò con la vittoria!",
            "Le cicatrici raccontano storie. Ma ora sono pronto per nuove!",
            "Rifocillato e determinato come sempre!",
            "Un vero guerriero ringrazia chi lo cura. Grazie, {trainer}."
        ),
        "timid" to listOf(
            "O-oh... mi sento... meglio... grazie mille, {trainer}...",
            "*sospiro di sollievo* I-il dolore è passato... che bello...",
            "G-grazie per esserti preso cura di me... significa tanto...",
            "S-stavo così male... ma ora... sto bene... *lacrimuccia*",
            "M-mi hai curato... sei così gentile con me...",
            "I-il mio cuore si sente caldo... grazie...",
            "E-ero spaventato dal dolore... ma tu mi hai aiutato...",
            "*singhiozzo di sollievo* Grazie {trainer}...",
            "P-pensavo di non farcela... ma tu eri lì per me...",
            "L-le cure... mi fanno sentire al sicuro..."
        ),
        "calm" to listOf(
            "Ah... il corpo si riprende. Grazie per le cure.",
            "La guarigione era necessaria. Ora l'equilibrio è ripristinato.",
            "Il dolore passa, la calma resta.",
            "{trainer}, la tua attenzione è apprezzata.",
            "Con le ferite curate, la mente può tornare serena.",
            "Un momento di debolezza, superato grazie a te.",
            "Le cure completano ciò che la volontà inizia.",
            "Ripristinato. Pronto a procedere con saggezza.",
            "Il corpo era provato, ma lo spirito mai.",
            "Grazie. Continuiamo il nostro cammino."
        ),
        "naughty" to listOf(
            "Ooh! Le cure! Hehe, ora posso tornare a fare guai!",
            "Ahhh~ meglio! Preparati {trainer}, ho PIANI!",
            "Grazie per le cure! Il caos può riprendere! Keke!",
            "Sì sì! Tutto guarito! Tempo di birbonate!",
            "Uff, quelle ferite mi limitavano! Ora sono LIBERO!",
            "*salta su* EVVIVA! Energia per nuovi scherzi!",
            "Oh {trainer}, non sai cosa ho in mente ora che sto bene! Hihihi!",
            "Guarito! Perfetto! Ho una lista di cose da combinare!",
            "Le cure mi hanno dato IDEE! Hehehe...",
            "Grazie grazie! Ora... dove eravamo rimasti con gli scherzi?"
        ),
        "adamant" to listOf(
            "Finalmente! Ora posso dimostrare la mia vera forza!",
            "Le ferite non mi definiscono! Ma le cure aiutano. Grazie.",
            "Ho DECISO di guarire, e così è stato!",
            "Niente ferma la mia determinazione! Ora sono al massimo!",
            "Guarito! E più determinato che mai!",
            "{trainer}, non sprecare queste cure! Ti mostrerò!",
            "Il dolore era temporaneo. La mia volontà è eterna!",
            "Cure ricevute. Vittorie in arrivo!",
            "Non mi arrendo MAI! E ora sono tornato!",
            "Questa guarigione è meritata! L'ho DECISO!"
        ),
        "modest" to listOf(
            "Grazie {trainer}... non dovevi disturbarti per me...",
            "Mi sento meglio... anche se non merito tante attenzioni...",
            "Le cure... grazie... spero di non pesarti troppo...",
            "Oh, hai usato medicine per me? Non era necessario...",
            "Sono guarito... grazie della gentilezza...",
            "Non volevo essere un problema... ma grazie...",
            "Le tue cure significano tanto... anche per uno come me...",
            "Spero che ne sia valsa la pena... curarmi...",
            "Grazie per non avermi abbandonato quando stavo male...",
            "Sono fortunato ad avere te, {trainer}..."
        ),
        "bold" to listOf(
            "AH! Guarito! Nessuno può tenere giù il GRANDE {name}!",
            "Naturalmente sto meglio! Non puoi sopprimere la magnificenza!",
            "Sì, guarito! Era solo una questione di tempo!",
            "{trainer}, le tue cure sono degne di ME!",
            "Eccomi! Più bello e più sano che mai!",
            "Il dolore? Non mi ha mai veramente toccato!",
            "TORNATO al mio glorioso stato! Ammiratemi!",
            "Come se qualche ferita potesse fermare ME!",
            "Guarito e pronto a splendere di nuovo!",
            "Le cure? Ovviamente hanno funzionato! Sono IO!"
        ),
        "relaxed" to listOf(
            "Ahhhh~ molto meglio... ora posso... riposare... ancora...",
            "Mmm, guarito... bene... tempo di relax...",
            "Le cure funzionano meglio con un bel sonnellino...",
            "*si stiracchia* Ohh che sollievo... pace...",
            "Grazie {trainer}... ora una bella dormita...",
            "Curato... perfetto... zzz...",
            "Ahh~ il dolore è sparito... come i miei pensieri... relax...",
            "Meglio... molto meglio... ora riposino meritato...",
            "Le medicine sono ottime... come il sonno... mmm...",
            "Guarito e... *sbadiglio* ...pronto per nulla..."
        ),
        "hasty" to listOf(
            "SÌ! Guarito! ORA ANDIAMO! VELOCE VELOCE!",
            "Perfetto! Sto bene! Non perdiamo tempo! MUOVITI!",
            "CURATO! Bene! AVANTI! Non fermiamoci!",
            "Grazie! OK! PRONTO! Cosa c'è dopo?! SUBITO!",
            "Finalmente sto bene! ANDIAMO!",
            "Le cure veloci sono le migliori! ORA AZIONE!",
            "Sì sì bene! PROSSIMA COSA!",
            "Guarito in un attimo! Perfetto! VIA!",
            "{trainer}! Sto bene! Dai dai dai!",
            "Zero tempo perso! Guarito e VIA!"
        ),
        "serious" to listOf(
            "Status: guarito. Efficienza: ripristinata.",
            "Le cure hanno raggiunto l'obiettivo. Grazie, {trainer}.",
            "Parametri vitali normalizzati. Possiamo procedere.",
            "Ferite trattate. Pronto per nuove operazioni.",
            "Analisi: guarigione completa. Soddisfacente.",
            "Protocollo di cura completato con successo.",
            "I dati indicano pieno recupero. Bene.",
            "Efficacia delle cure: ottimale.",
            "Corpo ripristinato. Mente lucida. Continuiamo.",
            "Nessuna anomalia post-cura. Perfetto."
        ),
        "naive" to listOf(
            "OOOOH! Il dolore è SPARITO! È MAGIA?! Wow!",
            "Haha! Mi sento benissimo! Come hai fatto, {trainer}?!",
            "Le medicine sono INCREDIBILI! Sono tipo... POW! Guarito!",
            "Wooow! Prima stavo male, ora NO! FANTASTICO!",
            "È stato tipo... PING! E sto bene! Come funziona?!",
            "Grazie {trainer}! Sei tipo un mago delle cure!",
            "OH! Il corpo fa le cose strane! Prima ahi, ora YAY!",
            "Le cure sono la mia cosa preferita! Dopo il cibo! E giocare!",
            "Mi sento come un palloncino! Leggero e felice!",
            "EVVIVA! Guarito! Posso fare le capriole di nuovo?!"
        ),
        "quiet" to listOf(
            "*respiro profondo* ...grazie.",
            "...meglio.",
            "*annuisce gratamente*",
            "...curato.",
            "*sguardo riconoscente*",
            "...",
            "*si rilassa visibilmente*",
            "...bene.",
            "*piccolo sorriso*",
            "...{trainer}. Grazie."
        ),
        "sassy" to listOf(
            "Finalmente! Non sopportavo più quella condizione indegna!",
            "Ovviamente mi sento meglio. Non potevo restare così.",
            "Sì sì, grazie per le cure. Era il minimo, {trainer}.",
            "Ugh, quelle ferite rovinavano il mio aspetto. Meno male!",
            "Guarito. Come dovrebbe essere qualcuno come me.",
            "Le cure? Apprezzate. Anche se me le merito.",
            "Ah, molto meglio. Ora posso tornare ad essere magnifico.",
            "Che sollievo. Non sono fatto per soffrire, sai?",
            "Grazie, suppongo. Era comunque tuo dovere.",
            "Perfetto. Il mondo può tornare ad ammirarmi al meglio."
        ),
        "careful" to listOf(
            "Oh, che sollievo... avevo già pianificato il peggio...",
            "Le cure hanno funzionato! Ho controllato tre volte, tutto ok!",
            "Grazie {trainer}... ero preoccupatissimo...",
            "Devo fare più attenzione la prossima volta... ma per ora, bene!",
            "Ho già un piano per evitare future ferite...",
            "Curato! Ma monitoriamo la situazione per sicurezza...",
            "Le medicine erano quelle giuste? Sembra di sì... bene!",
            "Uff, avevo preparato mille scenari negativi... per fortuna!",
            "Guarito! Ma restiamo vigili, non si sa mai...",
            "Grazie per le cure... e per la tua prudenza, {trainer}."
        ),
        "quirky" to listOf(
            "BLOOP! Le medicine sanno di viola oggi! Sono guarito!",
            "Oh! Il mio piede sinistro dice che sto meglio! O era il destro?",
            "Le cure sono come abbracci invisibili! Grazie nuvola rosa!",
            "Wheee! Prima ero un pretzel triste, ora sono un pretzel FELICE!",
            "{trainer}! Ho contato 17 brufolini guariti! O erano lentiggini?",
            "Mi sento come una patata dopo la pioggia! Rinvigorito!",
            "Le medicine hanno fatto SWOOSH nel mio corpo! Fantastico!",
            "Ero rotto, ora sono aggiustato! Come un vaso! Ma vivo!",
            "Grazie! Il mio sangue fa di nuovo flip flop! Sano flip flop!",
            "Guarito! Pronto per... quella cosa che stavamo... cos'era?"
        ),
        "gentle" to listOf(
            "Oh, che gentilezza... grazie di cuore, {trainer}...",
            "Le tue cure sono così dolci... mi sento amato...",
            "Il dolore è passato... la tua premura lo ha scacciato...",
            "Grazie per prenderti cura di me con tanta gentilezza...",
            "Mi sento meglio... ma il calore nel cuore resta...",
            "Le tue mani erano così delicate... grazie...",
            "Curato dal tuo affetto più che dalle medicine...",
            "Che bello essere coccolati quando si sta male...",
            "Ora sto bene... e voglio prendermi cura di te!",
            "La gentilezza guarisce più di qualsiasi pozione..."
        ),
        "lonely" to listOf(
            "Grazie per avermi curato... {trainer}... almeno tu ci sei...",
            "Il dolore fisico è passato... quello dentro... meno...",
            "Mi hai curato... significa che ti importa di me?",
            "Le ferite guariscono... la solitudine un po' meno...",
            "Grazie... è bello sapere che qualcuno si preoccupa...",
            "*piccolo sorriso triste* Curato... almeno il corpo...",
            "{trainer}... resterai con me, vero? Ora che sto meglio?",
            "Le cure mi hanno fatto sentire... meno solo... per un attimo...",
            "Grazie per non avermi abbandonato quando stavo male...",
            "Sto meglio... vorrei che bastasse a riempire il vuoto..."
        ),
        "docile" to listOf(
            "Grazie {trainer}! Le cure che mi hai dato sono perfette!",
            "Mi sento meglio! Come hai detto tu!",
            "Curato! Sono pronto a fare quello che vuoi!",
            "Sì! Sto bene! Grazie per esserti occupato di me!",
            "Le tue cure hanno funzionato! Sei bravissimo!",
            "Guarito! Comanda, {trainer}!",
            "Oh, mi hai curato! Sei così bravo con me!",
            "Pronto per quello che deciderai! Grazie delle cure!",
            "Sto benissimo! Tutto merito tuo, {trainer}!",
            "Curato e obbediente! Cosa devo fare?"
        ),
        "impish" to listOf(
            "Hehe! Guarito! Ora posso tornare a fare SCHERZI!",
            "Ooh le cure! Perfetto per ricaricare l'energia birichina!",
            "Kekeke! Il dolore se n'è andato! I miei piani possono riprendere!",
            "Ahi ahi... NO ASPETTA, sto bene! HAHA scherzo!",
            "{trainer}, grazie! Ho così tanti trucchetti in mente ora!",
            "Guarito! Il mio spirito dispettoso è RINVIGORITO!",
            "Perfetto! Stavo già progettando scherzi dal letto di dolore!",
            "Le medicine sanno di scherzo riuscito! Hihihi!",
            "Curato! Tempo di chaos! Era ora!",
            "Ops, stavo fingendo di star male! NO aspetta, era vero! Hehe!"
        ),
        "lax" to listOf(
            "Oh... guarito... bene... era faticoso star male...",
            "Mmm, le cure... grazie... ora dormo...",
            "Sto meglio... il minimo sforzo per il massimo risultato...",
            "Ah, curato... perfetto... posso tornare a far nulla...",
            "{trainer}... grazie... *sbadiglio*...",
            "Il dolore era noioso... almeno è passato...",
            "Guarito... evvai... suppongo...",
            "Bene... le cure... stancante anche guarire... zzz...",
            "Meh, sto meglio... credo... non che importi molto...",
            "Ok, curato... cosa stavamo... ah chi se ne frega..."
        ),
        "bashful" to listOf(
            "O-oh... grazie per le cure, {trainer}... *arrossisce*",
            "M-mi sento meglio... g-grazie... *nasconde la faccia*",
            "L-le tue cure... sono così gentili... *imbarazzo*",
            "S-sto bene ora... non guardarmi così... *arrossisce*",
            "G-grazie... mi prendo cura di me... con il tuo aiuto...",
            "*timidamente* C-curato... grazie...",
            "I-il tuo tocco era così... u-um... grazie...",
            "M-mi sento meglio... *voce bassissima* grazie...",
            "O-oh no, ti sei preoccupato per me... *imbarazzo totale*",
            "S-sono guarito... g-grazie di tutto..."
        ),
        "mild" to listOf(
            "Ah, che sollievo. Grazie per le cure gentili, {trainer}.",
            "Mi sento meglio. Le tue attenzioni sono sempre apprezzate.",
            "Curato con calma e cura. Perfetto.",
            "Grazie per la tua pazienza nel prenderti cura di me.",
            "Il dolore è passato. La tua gentilezza resta.",
            "Sto bene ora. Grazie per non aver avuto fretta.",
            "Le cure miti sono le migliori. Come le tue.",
            "Guarito serenamente. Grazie, {trainer}.",
            "Mi hai curato senza stress. Apprezzo molto.",
            "Un recupero tranquillo, grazie a te."
        ),
        "hardy" to listOf(
            "Guarito! Pronto per qualsiasi altra sfida!",
            "Ci vuole ben altro per tenermi giù! Grazie {trainer}!",
            "Le ferite erano niente! Ma le cure apprezzate!",
            "Resisto a tutto! E con le tue cure, ancora di più!",
            "Curato e pronto! Niente mi ferma!",
            "Grazie! Sono duro come una roccia, ma le cure aiutano!",
            "Tornato in forma! Come sempre!",
            "Le difficoltà mi rendono forte! Le cure mi tengono in pista!",
            "Guarito! Avanti con la prossima avventura!",
            "{trainer}, insieme superiamo tutto! Anche le ferite!"
        ),
        "rash" to listOf(
            "SÌÌÌ! GUARITO! ORA SPACCO TUTTO!",
            "ENERGIA TORNATA! SONO UN VULCANO!",
            "LE CURE HANNO ACCESO IL FUOCO! YEAAAH!",
            "STAVO MALE?! NON PIÙ! GRAAAAAH!",
            "{trainer}! SONO TORNATO! TREMATEEE!",
            "IL DOLORE È NIENTE! LA MIA FURIA È TUTTO!",
            "CURATO E CARICO AL MASSIMO! BOOOOM!",
            "GRAZIE! ORA DISTRUGGO I NEMICI!",
            "DALLA CENERE RINASCO! PIÙ FORTE! PIÙ FURIOSO!",
            "LE FERITE?! SOLO UN RICORDO! AVANTIII!"
        )
    )

    /**
     * English counterpart of the Italian heal map, with the same 25 nature keys in the same order,
     * and each list largely translating the Italian list line by line. It is the only map here
     * that covers every nature used in this object. Keys must stay lowercase, because getHeal
     * finds them with an exact, case-sensitive Map.get. The first line of the "bold" entry is the
     * only heal line that uses {name}, and "quiet" includes a bare "..." line. Code that formats
     * these strings therefore meets both tokens and almost empty text.
     */
    private val healTemplates_EN = mapOf(
        "jolly" to listOf(
            "AAAAH what a relief! I feel AMAZING! Thanks {trainer}!",
            "Wooo! I'm all healed up! Ready for more adventures!",
            "Yay yay yay! All my energy is back! Hooray!",
            "Hehe! I feel like new! No wait, BETTER!",
            "Oh oh oh! The healing works! I'm so happy!",
            "Thank you thank you thank you! I feel fantastic!",
            "Ahhh~ everything's better! I'm fully charged now!",
            "{trainer} you're the best! I feel great!",
            "The pain? Gone! The joy? BACK!",
            "Whooo! Refreshed and ready! Let's GOOO!"
        ),
        "brave" to listOf(
            "Thank you, {trainer}. I'm ready to fight again!",
            "My strength has returned! I won't let you down!",
            "Hmph, wounds healed. Courage never wavered.",
            "Healing received. The warrior stands once more!",
            "A brief rest, then back to battle!",
            "My spirit never faltered. Now my body matches it.",
            "Thank you for healing me. I'll repay you with victory!",
            "Scars tell stories. But now I'm ready for new ones!",
            "Restored and determined as always!",
            "A true warrior thanks those who heal them. Thank you, {trainer}."
        ),
        "timid" to listOf(
            "O-oh... I feel... better... thank you so much, {trainer}...",
            "*sigh of relief* T-the pain is gone... that's nice...",
            "T-thank you for taking care of me... it means so much...",
            "I-I was feeling so bad... but now... I'm okay... *tiny tear*",
            "Y-you healed me... you're so kind to me...",
            "M-my heart feels warm... thank you...",
            "I-I was scared of the pain... but you helped me...",
            "*relieved sob* Thank you {trainer}...",
            "I-I thought I wouldn't make it... but you were there for me...",
            "T-the healing... makes me feel safe..."
        ),
        "calm" to listOf(
            "Ah... the body recovers. Thank you for the healing.",
            "Healing was necessary. Balance is now restored.",
            "Pain passes, calm remains.",
            "{trainer}, your attention is appreciated.",
            "With wounds healed, the mind can be at peace again.",
            "A moment of weakness, overcome thanks to you.",
            "Healing completes what willpower begins.",
            "Restored. Ready to proceed with wisdom.",
            "The body was tested, but the spirit never was.",
            "Thank you. Let us continue our path."
        ),
        "naughty" to listOf(
            "Ooh! Healing! Hehe, now I can go back to causing trouble!",
            "Ahhh~ better! Brace yourself {trainer}, I have PLANS!",
            "Thanks for the healing! Chaos can resume! Keke!",
            "Yeah yeah! All healed! Time for mischief!",
            "Ugh, those wounds were holding me back! Now I'm FREE!",
            "*jumps up* HOORAY! Energy for new pranks!",
            "Oh {trainer}, you have no idea what I have in mind now that I'm better! Hihihi!",
            "Healed! Perfect! I've got a list of things to get into!",
            "The healing gave me IDEAS! Hehehe...",
            "Thanks thanks! Now... where were we with the pranks?"
        ),
        "adamant" to listOf(
            "Finally! Now I can show my true strength!",
            "Wounds don't define me! But healing helps. Thanks.",
            "I DECIDED to heal, and so it was!",
            "Nothing stops my determination! Now I'm at full power!",
            "Healed! And more determined than ever!",
            "{trainer}, don't waste this healing! I'll show you!",
            "The pain was temporary. My will is eternal!",
            "Healing received. Victories incoming!",
            "I NEVER give up! And now I'm back!",
            "This healing is deserved! I DECIDED it!"
        ),
        "modest" to listOf(
            "Thank you {trainer}... you didn't have to bother for me...",
            "I feel better... even though I don't deserve so much attention...",
            "The healing... thank you... I hope I'm not too much trouble...",
            "Oh, you used medicine for me? It wasn't necessary...",
            "I'm healed... thank you for the kindness...",
            "I didn't want to be a burden... but thank you...",
            "Your healing means so much... even for someone like me...",
            "I hope it was worth it... healing me...",
            "Thank you for not abandoning me when I was hurt...",
            "I'm lucky to have you, {trainer}..."
        ),
        "bold" to listOf(
            "HA! Healed! Nobody can keep the GREAT {name} down!",
            "Of course I'm better! You can't suppress magnificence!",
            "Yes, healed! It was only a matter of time!",
            "{trainer}, your healing is worthy of ME!",
            "Here I am! More beautiful and healthier than ever!",
            "The pain? It never truly touched me!",
            "BACK to my glorious state! Admire me!",
            "As if some wounds could stop ME!",
            "Healed and ready to shine again!",
            "The healing? Obviously it worked! It's ME!"
        ),
        "relaxed" to listOf(
            "Ahhhh~ much better... now I can... rest... some more...",
            "Mmm, healed... good... time to relax...",
            "Healing works better with a nice nap...",
            "*stretches* Ohh what a relief... peace...",
            "Thanks {trainer}... now a nice long sleep...",
            "Healed... perfect... zzz...",
            "Ahh~ the pain is gone... like my thoughts... relax...",
            "Better... much better... now a well-deserved rest...",
            "Medicine is great... like sleep... mmm...",
            "Healed and... *yawn* ...ready for nothing..."
        ),
        "hasty" to listOf(
            "YES! Healed! NOW LET'S GO! FAST FAST!",
            "Perfect! I'm fine! No time to waste! MOVE IT!",
            "HEALED! Good! FORWARD! Don't stop!",
            "Thanks! OK! READY! What's next?! NOW!",
            "Finally I'm fine! LET'S GO!",
            "Quick heals are the best! NOW ACTION!",
            "Yeah yeah fine! NEXT THING!",
            "Healed in a flash! Perfect! GO!",
            "{trainer}! I'm fine! Come on come on come on!",
            "Zero time wasted! Healed and GO!"
        ),
        "serious" to listOf(
            "Status: healed. Efficiency: restored.",
            "Healing has achieved its objective. Thank you, {trainer}.",
            "Vital parameters normalized. We may proceed.",
            "Wounds treated. Ready for new operations.",
            "Analysis: healing complete. Satisfactory.",
            "Healing protocol completed successfully.",
            "Data indicates full recovery. Good.",
            "Healing effectiveness: optimal.",
            "Body restored. Mind clear. Let us continue.",
            "No post-healing anomalies. Perfect."
        ),
        "naive" to listOf(
            "OOOOH! The pain is GONE! Is it MAGIC?! Wow!",
            "Haha! I feel great! How did you do that, {trainer}?!",
            "Medicine is INCREDIBLE! It's like... POW! Healed!",
            "Wooow! I felt bad before, now I DON'T! AMAZING!",
            "It was like... PING! And I'm fine! How does it work?!",
            "Thanks {trainer}! You're like a healing wizard!",
            "OH! The body does weird things! First ow, now YAY!",
            "Healing is my favorite thing! After food! And playing!",
            "I feel like a balloon! Light and happy!",
            "HOORAY! Healed! Can I do somersaults again?!"
        ),
        "quiet" to listOf(
            "*deep breath* ...thanks.",
            "...better.",
            "*nods gratefully*",
            "...healed.",
            "*grateful look*",
            "...",
            "*visibly relaxes*",
            "...good.",
            "*small smile*",
            "...{trainer}. Thanks."
        ),
        "sassy" to listOf(
            "Finally! I couldn't stand that unworthy condition any longer!",
            "Obviously I feel better. I couldn't stay like that.",
            "Yeah yeah, thanks for the healing. It was the least you could do, {trainer}.",
            "Ugh, those wounds were ruining my look. Thank goodness!",
            "Healed. As someone like me should be.",
            "The healing? Appreciated. Even though I deserve it.",
            "Ah, much better. Now I can go back to being magnificent.",
            "What a relief. I'm not made for suffering, you know?",
            "Thanks, I suppose. It was your duty anyway.",
            "Perfect. The world can go back to admiring me at my best."
        ),
        "careful" to listOf(
            "Oh, what a relief... I had already planned for the worst...",
            "The healing worked! I checked three times, everything's fine!",
            "Thank you {trainer}... I was so worried...",
            "I need to be more careful next time... but for now, good!",
            "I already have a plan to avoid future injuries...",
            "Healed! But let's monitor the situation just in case...",
            "Was that the right medicine? Seems like it... good!",
            "Phew, I had prepared a thousand worst-case scenarios... thankfully!",
            "Healed! But let's stay vigilant, you never know...",
            "Thanks for the healing... and for your caution, {trainer}."
        ),
        "quirky" to listOf(
            "BLOOP! The medicine tastes purple today! I'm healed!",
            "Oh! My left foot says I'm better! Or was it the right one?",
            "Healing is like invisible hugs! Thanks pink cloud!",
            "Wheee! I was a sad pretzel before, now I'm a HAPPY pretzel!",
            "{trainer}! I counted 17 healed pimples! Or were those freckles?",
            "I feel like a potato after the rain! Reinvigorated!",
            "The medicine went SWOOSH through my body! Fantastic!",
            "I was broken, now I'm fixed! Like a vase! But alive!",
            "Thanks! My blood is doing flip flop again! Healthy flip flop!",
            "Healed! Ready for... that thing we were... what was it?"
        ),
        "gentle" to listOf(
            "Oh, how kind... thank you from the heart, {trainer}...",
            "Your healing is so sweet... I feel loved...",
            "The pain is gone... your care chased it away...",
            "Thank you for taking care of me so gently...",
            "I feel better... but the warmth in my heart remains...",
            "Your hands were so gentle... thank you...",
            "Healed by your affection more than by medicine...",
            "It's so nice to be pampered when you're feeling bad...",
            "I'm fine now... and I want to take care of you too!",
            "Kindness heals more than any potion..."
        ),
        "lonely" to listOf(
            "Thank you for healing me... {trainer}... at least you're here...",
            "The physical pain is gone... the one inside... not so much...",
            "You healed me... does that mean you care about me?",
            "Wounds heal... loneliness not so much...",
            "Thank you... it's nice to know someone cares...",
            "*small sad smile* Healed... at least the body...",
            "{trainer}... you'll stay with me, right? Now that I'm better?",
            "The healing made me feel... less alone... for a moment...",
            "Thank you for not abandoning me when I was hurt...",
            "I feel better... I wish that was enough to fill the void..."
        ),
        "docile" to listOf(
            "Thank you {trainer}! The healing you gave me is perfect!",
            "I feel better! Just like you said!",
            "Healed! I'm ready to do whatever you want!",
            "Yes! I'm fine! Thank you for taking care of me!",
            "Your healing worked! You're so good at this!",
            "Healed! Command me, {trainer}!",
            "Oh, you healed me! You're so good to me!",
            "Ready for whatever you decide! Thanks for the healing!",
            "I feel great! All thanks to you, {trainer}!",
            "Healed and obedient! What should I do?"
        ),
        "impish" to listOf(
            "Hehe! Healed! Now I can go back to pulling PRANKS!",
            "Ooh the healing! Perfect for recharging my mischievous energy!",
            "Kekeke! The pain is gone! My plans can resume!",
            "Ow ow... NO WAIT, I'm fine! HAHA just kidding!",
            "{trainer}, thanks! I have so many tricks in mind now!",
            "Healed! My prankster spirit is REINVIGORATED!",
            "Perfect! I was already plotting pranks from my sickbed!",
            "The medicine tastes like a successful prank! Hihihi!",
            "Healed! Time for chaos! About time!",
            "Oops, I was faking being hurt! NO wait, it was real! Hehe!"
        ),
        "lax" to listOf(
            "Oh... healed... good... being sick was exhausting...",
            "Mmm, the healing... thanks... now I sleep...",
            "I feel better... minimum effort for maximum results...",
            "Ah, healed... perfect... I can go back to doing nothing...",
            "{trainer}... thanks... *yawn*...",
            "The pain was boring... at least it's over...",
            "Healed... yay... I suppose...",
            "Good... the healing... tiring even getting better... zzz...",
            "Meh, I feel better... I think... not that it matters much...",
            "Ok, healed... what were we... ah who cares..."
        ),
        "bashful" to listOf(
            "O-oh... thanks for the healing, {trainer}... *blushes*",
            "I-I feel better... t-thanks... *hides face*",
            "Y-your healing... is so kind... *embarrassed*",
            "I-I'm fine now... don't look at me like that... *blushes*",
            "T-thanks... I'll take care of myself... with your help...",
            "*shyly* H-healed... thanks...",
            "Y-your touch was so... u-um... thanks...",
            "I-I feel better... *very quiet voice* thanks...",
            "O-oh no, you worried about me... *total embarrassment*",
            "I-I'm healed... t-thanks for everything..."
        ),
        "mild" to listOf(
            "Ah, what a relief. Thanks for the gentle healing, {trainer}.",
            "I feel better. Your care is always appreciated.",
            "Healed with calm and care. Perfect.",
            "Thank you for your patience in taking care of me.",
            "The pain has passed. Your kindness remains.",
            "I'm fine now. Thank you for not rushing.",
            "Gentle healing is the best kind. Like yours.",
            "Healed peacefully. Thank you, {trainer}.",
            "You healed me without stress. I appreciate that a lot.",
            "A peaceful recovery, thanks to you."
        ),
        "hardy" to listOf(
            "Healed! Ready for any challenge!",
            "It takes a lot more than that to keep me down! Thanks {trainer}!",
            "Those wounds were nothing! But the healing is appreciated!",
            "I can handle anything! And with your healing, even more!",
            "Healed and ready! Nothing stops me!",
            "Thanks! I'm tough as a rock, but healing helps!",
            "Back in shape! As always!",
            "Hardships make me strong! Healing keeps me going!",
            "Healed! On to the next adventure!",
            "{trainer}, together we overcome everything! Even injuries!"
        ),
        "rash" to listOf(
            "YEEEES! HEALED! NOW I WRECK EVERYTHING!",
            "ENERGY IS BACK! I'M A VOLCANO!",
            "THE HEALING LIT THE FIRE! YEAAAH!",
            "I WAS HURT?! NOT ANYMORE! GRAAAAH!",
            "{trainer}! I'M BACK! TREMBLE BEFORE ME!",
            "PAIN IS NOTHING! MY FURY IS EVERYTHING!",
            "HEALED AND CHARGED TO THE MAX! BOOOOM!",
            "THANKS! NOW I DESTROY THE ENEMIES!",
            "FROM THE ASHES I RISE! STRONGER! MORE FURIOUS!",
            "THE WOUNDS?! JUST A MEMORY! CHAAARGE!"
        )
    )

    /**
     * Looks the nature up in the map that Lang.tMap returns. An unknown or differently cased key
     * misses and falls through to the "hardy" list, so getHeal("Jolly") or getHeal("Stoic") still
     * returns a neutral, upbeat reply. On a miss, the fallback calls Lang.tMap a second time
     * instead of reusing the first result. The !! depends on "hardy" being a key in both heal
     * maps. If that key were removed or renamed, every miss would throw a NullPointerException
     * instead of returning a reply.
     */
    fun getHeal(nature: String): List<String> =
        Lang.tMap(healTemplates_IT, healTemplates_EN)[nature] ?: Lang.tMap(healTemplates_IT, healTemplates_EN)["hardy"]!!

    // --- PETTED TEMPLATES ---
    private val pettedTemplates_IT = mapOf(
        "jolly" to listOf("Yay! Mi piacciono le coccole!", "Ancora ancora!", "Ehehe, il solletico!"),
        "timid" to listOf("O-oh... è così bello...", "*si rilassa*", "G-grazie..."),
        "brave" to listOf("Hmm, non male.", "Apprezzo il gesto.", "*piccolo sorriso*"),
        "calm" to listOf("Ah... piacevole.", "Grazie per le coccole.", "*chiude gli occhi*"),
        "sassy" to listOf("Beh, lo merito!", "Sì, così va bene.", "*finge indifferenza*"),
        "naughty" to listOf("Ooh mi piace!", "Aspetta che ti ricambio! Hehe!", "*si dimena felice*")
    )

    /**
     * English petting lines for the same six natures as the Italian map: jolly, timid, brave,
     * calm, sassy and naughty. Each has three lines, in matching order. Coverage is much narrower
     * than for healing, so natures such as hardy or rash, which have heal lines, have no petting
     * entry and get the generic list from getPetted. A new nature has to be added to both language
     * maps. Otherwise one language uses its specific lines while the other falls back to the
     * generic ones.
     */
    private val pettedTemplates_EN = mapOf(
        "jolly" to listOf("Yay! I love cuddles!", "More more!", "Ehehe, that tickles!"),
        "timid" to listOf("O-oh... that's so nice...", "*relaxes*", "T-thank you..."),
        "brave" to listOf("Hmm, not bad.", "I appreciate the gesture.", "*small smile*"),
        "calm" to listOf("Ah... pleasant.", "Thank you for the pets.", "*closes eyes*"),
        "sassy" to listOf("Well, I deserve it!", "Yes, that'll do.", "*pretends to be indifferent*"),
        "naughty" to listOf("Ooh I like it!", "Wait till I return the favor! Hehe!", "*wiggles happily*")
    )

    /**
     * Looks the nature up in the map chosen by Lang.tMap. On a miss it returns a generic
     * three-line list from Lang.tList, passing Italian first and English second, the same argument
     * order as for the maps. Unlike getHeal, there is no !! and no dependency on any particular
     * key, so any string, including an unexpected casing such as "Timid", yields a usable list.
     * For example, getPetted("timid") returns the timid list, while getPetted("hardy") returns the
     * generic list because hardy is in neither petted map. None of the fallback lines contain
     * placeholders.
     */
    fun getPetted(nature: String): List<String> =
        Lang.tMap(pettedTemplates_IT, pettedTemplates_EN)[nature] ?: Lang.tList(
            listOf("Mmm, grazie!", "*felice*", "Che bello!"),
            listOf("Mmm, thanks!", "*happy*", "How nice!")
        )

    // --- FED TEMPLATES ---
    private val fedTemplates_IT = mapOf(
        "jolly" to listOf("GNAM GNAM! Buonissimo!", "Ancora? Ancora!", "Il cibo migliore!"),
        "timid" to listOf("O-oh, per me? Grazie...", "*mangia piano*", "È... buono..."),
        "brave" to listOf("Buon carburante per le battaglie!", "Apprezzato.", "*mangia con decisione*"),
        "calm" to listOf("Un pasto gradito.", "Grazie per il pensiero.", "*mangia con calma*"),
        "sassy" to listOf("Era ora!", "Non male, suppongo.", "*valuta criticamente*"),
        "hasty" to listOf("*divora tutto* ALTRO?!", "NOM NOM NOM!", "Veloce! Ho fame!")
    )

    /**
     * English feeding lines, keyed by the same six natures as the Italian feeding map. Compared
     * with the petting maps, this set has hasty in place of naughty, so the covered natures differ
     * from event to event. Whether a nature gets tailored lines therefore depends on the event:
     * hasty gets its own lines when fed but the generic ones when petted. No line in either
     * feeding map uses {trainer} or {name}.
     */
    private val fedTemplates_EN = mapOf(
        "jolly" to listOf("NOM NOM! Delicious!", "More? More!", "The best food ever!"),
        "timid" to listOf("O-oh, for me? Thanks...", "*eats slowly*", "It's... good..."),
        "brave" to listOf("Good fuel for battles!", "Appreciated.", "*eats with determination*"),
        "calm" to listOf("A welcome meal.", "Thank you for the thought.", "*eats calmly*"),
        "sassy" to listOf("About time!", "Not bad, I suppose.", "*judges critically*"),
        "hasty" to listOf("*devours everything* MORE?!", "NOM NOM NOM!", "Quick! I'm hungry!")
    )

    /**
     * Works like getPetted: the nature is looked up in the feeding map that Lang.tMap returns, and
     * a miss yields the generic pair through Lang.tList. For example, getFed("hasty") returns the
     * three hasty lines, while getFed("naughty") falls back to the generic list. That is the
     * reverse of what getPetted does for those two natures. The fallback lists are built inline,
     * so every call that misses creates two new lists with listOf and passes both to Lang.tList.
     */
    fun getFed(nature: String): List<String> =
        Lang.tMap(fedTemplates_IT, fedTemplates_EN)[nature] ?: Lang.tList(
            listOf("Gnam!", "Buono!", "Grazie!"),
            listOf("Nom!", "Tasty!", "Thanks!")
        )

    // --- ITEM GIVEN TEMPLATES ---
    private val itemGivenTemplates_IT = mapOf(
        "jolly" to listOf("WOW! Per ME?!", "Grazie grazie grazie!", "È bellissimo!"),
        "timid" to listOf("P-per me? Davvero?", "Oh... grazie...", "*lo tiene stretto*"),
        "brave" to listOf("Un dono degno.", "Lo userò bene!", "Grazie, guerriero."),
        "calm" to listOf("Un regalo? Grazie.", "Lo terrò con cura.", "Apprezzato."),
        "sassy" to listOf("Hmm, non male.", "Era ora di un regalo!", "*lo esamina*"),
        "naive" to listOf("OOOOH! Cos'è?! È FANTASTICO!", "DAVVERO MIO?!", "WOW WOW WOW!")
    )

    /**
     * English item-gift lines for jolly, timid, brave, calm, sassy and naive, matching the Italian
     * map's keys and order. The sixth key here is naive, while petting uses naughty and feeding
     * uses hasty. As a result, only jolly, timid, brave, calm and sassy have specific lines for
     * all four care events. None of these lines use placeholders, so a gift reply never names the
     * trainer, the Pokemon or the item.
     */
    private val itemGivenTemplates_EN = mapOf(
        "jolly" to listOf("WOW! For ME?!", "Thank you thank you thank you!", "It's beautiful!"),
        "timid" to listOf("F-for me? Really?", "Oh... thank you...", "*holds it tight*"),
        "brave" to listOf("A worthy gift.", "I'll use it well!", "Thank you, warrior."),
        "calm" to listOf("A gift? Thank you.", "I'll keep it safe.", "Appreciated."),
        "sassy" to listOf("Hmm, not bad.", "About time I got a gift!", "*examines it*"),
        "naive" to listOf("OOOOH! What is it?! It's AMAZING!", "REALLY MINE?!", "WOW WOW WOW!")
    )

    /**
     * Returns the item-gift list for the nature from the map that Lang.tMap yields, or else a
     * generic three-line list through Lang.tList. As with the other non-heal getters, a nature
     * outside the six keys, such as "rash" or "quiet", never causes a failure and simply gets the
     * generic lines. So a nature with no entry in these maps still gets a reply without any change
     * to this object.
     */
    fun getItemGiven(nature: String): List<String> =
        Lang.tMap(itemGivenTemplates_IT, itemGivenTemplates_EN)[nature] ?: Lang.tList(
            listOf("Grazie!", "Per me?", "Che bello!"),
            listOf("Thanks!", "For me?", "How nice!")
        )
}
