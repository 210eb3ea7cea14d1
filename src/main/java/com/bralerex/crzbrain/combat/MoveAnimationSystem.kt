/*
 * Turns one move use by a PokemonEntity into visual and audio feedback: model animation tags,
 * actor particles, a particle trail toward the target, impact particles and sounds.
 * playMoveAnimation normalizes the move name and type and looks up the players near the attacker
 * once. It hands that list to every packet-sending helper, while the class_3218 particle and sound
 * calls run without it. Each Cobblemon path builds candidate resource ids with move-based ids
 * first and type-based and generic ids after them, and sends the first one that builds and sends
 * without throwing. Some paths fall back to method_14199 calls. playSignatureAnimation is a
 * separate entry point that picks one themed effect by substring match on the move name.
 */
package com.bralerex.crzbrain.combat

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket
import com.cobblemon.mod.common.util.cobblemonResource

import net.minecraft.class_1309
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419

/**
 * Holds no mutable state, and its only field is a constant, so calls from different places do not
 * affect each other.
 */
object MoveAnimationSystem {

    // Size of the box around the attacker used to find players for particle packets
    private const val PACKET_BROADCAST_RANGE = 48.0

    /**
     * Play complete move animation matching Cobblemon's visual style
     * Uses Cobblemon's native Snowstorm particle effects
     */
    fun playMoveAnimation(
        attacker: PokemonEntity,
        target: class_1309,
        moveType: String,
        moveName: String,
        isPhysical: Boolean,
        isCritical: Boolean
    ) {
        // Every step below needs a class_3218, so any other world type makes the whole call a
        // no-op.
        val world = attacker.method_37908() as? class_3218 ?: return

        // Produces keys like "icebeam" from "Ice Beam", the form every name list and substring
        // test in the helpers expects.
        val normalizedMove = normalizeMoveName(moveName)
        // The helpers compare types against lowercase literals, so "Fire" must become "fire" to
        // match any branch.
        val normalizedType = moveType.lowercase()
        // The player lookup below is centred here only.
        val attackerPos = attacker.method_19538()

        // Get nearby players for direct packet sending
        val nearbyPlayers = getNearbyPlayers(world, attackerPos)

        // 1. PLAY POKEMON MODEL ANIMATIONS (Use Cobblemon VFX)
        val animations = getMoveAnimations(normalizedMove, normalizedType, isPhysical)
        // The same player list is reused for effects at the target, so a player near the target
        // but outside the box around the attacker receives none of the Cobblemon packets.
        playPokemonAnimation(attacker, animations, nearbyPlayers)

        // 2. PLAY POKEMON CRY
        try {
            // Any exception from cry is swallowed, so the particles and sounds below still run.
            attacker.cry()
        } catch (e: Exception) {
            // Cry failed, continue with animation
        }

        // 3. IF PHYSICAL, ADD PUNCHY EFFECT
        if (isPhysical) {
            // Runs only for physical moves, after the animation packet and the cry have gone out.
            attacker.method_6043()  // Jump
        }

        // 4. SPAWN PARTICLES AROUND THE POKEMON (ACTOR EFFECT) - COBBLEMON'S SIGNATURE
        spawnActorParticles(attacker, world, normalizedMove, normalizedType, nearbyPlayers)

        // 5. SPAWN PROJECTILE/BEAM PARTICLES
        spawnProjectileParticles(world, attacker, target, normalizedMove, normalizedType, isPhysical, nearbyPlayers)

        // 6. SPAWN IMPACT PARTICLES ON TARGET
        spawnTargetParticles(world, target, normalizedMove, normalizedType, isCritical, nearbyPlayers)

        // 7. PLAY SOUND EFFECTS (Based on move type)
        playMoveSound(world, attacker, target, normalizedType, isPhysical)
    }

    /**
     * Normalize move name for animation matching
     */
    private fun normalizeMoveName(name: String): String {
        // Strips underscores, spaces and hyphens after lowercasing, so "Will-O-Wisp" becomes
        // "willowisp" and "ice_beam" becomes "icebeam". playSignatureAnimation uses its own
        // normalization, which keeps hyphens.
        return name.lowercase().replace("_", "").replace(" ", "").replace("-", "")
    }

    /**
     * Play Pokemon model animation using Cobblemon VFX (CLIENT-SIDE)
     */
    private fun playPokemonAnimation(
        pokemonEntity: PokemonEntity,
        animations: Array<String>,
        nearbyPlayers: List<class_3222>
    ) {
        // A failure anywhere, including partway through the send loop, is swallowed, so some
        // players may have received the packet and others not.
        try {
            // Use Cobblemon's PlayPosableAnimationPacket
            val packet = PlayPosableAnimationPacket(
                pokemonEntity.method_5628(),
                animations.toSet(),
                emptyList()
            )

            // Broadcast to nearby players (CLIENT-SIDE ANIMATION)
            nearbyPlayers.forEach { player ->
                CobblemonNetwork.sendPacket(player, packet)
            }
        } catch (e: Exception) {
            // Animation failed, continue
        }
    }

    /**
     * Get Cobblemon visual FX animations for specific moves
     */
    private fun getMoveAnimations(moveName: String, moveType: String, isPhysical: Boolean): Array<String> {
        // The result always starts with the normalized move name, followed by the category tags of
        // the first matching branch below.
        val animations = mutableListOf<String>()
        // Added first so that the move's own tag leads the set, since toSet keeps insertion order.
        animations.add(moveName)

        // BEAM MOVES
        when {
            // when takes the first branch that matches, so order decides the tags. "icebeam" and
            // "bubblebeam" contain "beam" and land here with ["icebeam","beam","spray","special"]
            // instead of in the ice or water branch.
            moveName.contains("beam") || moveName in listOf("aurorabeam", "psybeam", "signalbeam", "flashcannon") -> {
                animations.addAll(listOf("beam", "spray", "special"))
            }
            // FIRE MOVES
            moveName in listOf("flamethrower", "fireblast", "ember", "firespin", "heatwave", "inferno", "lavaplume", "eruption") -> {
                // Matches exact names only. "firepunch" is not in this list and reaches the punch
                // branch instead, giving ["firepunch","punch","physical"].
                animations.addAll(listOf("fire", "spray", "special"))
            }
            // ICE MOVES
            moveName in listOf("icebeam", "blizzard", "frostbreath", "icywind", "powdersnow") -> {
                animations.addAll(listOf("beam", "spray", "special"))
            }
            // ELECTRIC MOVES
            moveName in listOf("thunderbolt", "thunder", "thundershock", "discharge") -> {
                animations.addAll(listOf("beam", "special"))
            }
            // WATER MOVES
            moveName in listOf("hydropump", "watergun", "scald", "bubblebeam", "bubble", "waterpulse", "surf") -> {
                animations.addAll(listOf("spray", "special"))
            }
            // PHYSICAL MOVES
            moveName in listOf("bite", "crunch", "superfang", "hyperfang", "poisonfang", "firefang", "icefang", "thunderfang") -> {
                // Fang moves match here before the substring tests, so "thunderfang" yields
                // ["thunderfang","fang","bite","physical"].
                animations.addAll(listOf("fang", "bite", "physical"))
            }
            // Substring tests from here on. Because punch is tested before claw and kick, a name
            // containing both "punch" and "kick" gets only the punch tags.
            moveName.contains("punch") -> {
                animations.addAll(listOf("punch", "physical"))
            }
            moveName.contains("claw") || moveName.contains("slash") -> {
                animations.addAll(listOf("claw", "slash", "physical"))
            }
            moveName.contains("kick") -> {
                animations.addAll(listOf("kick", "physical"))
            }
            // Reached only when no name list or substring matched. isPhysical then picks between
            // the generic "physical" and "special" tags.
            isPhysical -> {
                animations.add("physical")
            }
            else -> {
                animations.add("special")
            }
        }

        // The array can hold duplicates, e.g. a move named "beam" gives
        // ["beam","beam","spray","special"]. playPokemonAnimation turns it into a set before
        // sending.
        return animations.toTypedArray()
    }

    /**
     * Spawn ACTOR particles (particles on the Pokemon itself)
     */
    private fun spawnActorParticles(
        pokemonEntity: PokemonEntity,
        world: class_3218,
        moveName: String,
        moveType: String,
        nearbyPlayers: List<class_3222>
    ) {
        // Get all actor particles for this move
        val actorParticles = getCobblemonActorParticles(moveName, moveType)
        val locators = getParticleLocators(moveName, moveType)

        // Try each particle until one works
        for (particleId in actorParticles.take(3)) {
            // Only the first three ids are tried, and these are always the move-specific "_actor",
            // "_actorsparks" and "_actorbolts" ids. The type fallbacks and "tackle_actor" in the
            // list lie beyond this window. The loop moves on only when building or sending throws.
            try {
                val packet = SpawnSnowstormEntityParticlePacket(
                    particleId,
                    pokemonEntity.method_5628(),
                    locators
                )

                // Send to nearby players
                nearbyPlayers.forEach { player ->
                    CobblemonNetwork.sendPacket(player, packet)
                }
                // Reached once the packet is built and the send loop finishes. With no nearby
                // players, this still counts as done.
                break // Success, stop trying
            } catch (e: Exception) {
                // This particle failed, try next
                continue
            }
        }
    }

    /**
     * Get Cobblemon particle effects for Pokemon actors
     */
    private fun getCobblemonActorParticles(moveName: String, moveType: String): List<class_2960> {
        // The list always has at least eight ids: seven built from the move name, zero to three
        // type ids, then "tackle_actor". It can hold duplicates: "ember" of type "fire"
        // contributes "ember_fire" both from the move-specific block and from the fire block.
        val particles = mutableListOf<class_2960>()

        // MOVE-SPECIFIC ACTOR PARTICLES
        particles.add(cobblemonResource("${moveName}_actor"))
        particles.add(cobblemonResource("${moveName}_actorsparks"))
        particles.add(cobblemonResource("${moveName}_actorbolts"))
        particles.add(cobblemonResource("${moveName}_actoremit"))
        particles.add(cobblemonResource("${moveName}_actorspray"))
        particles.add(cobblemonResource("${moveName}_fire"))
        particles.add(cobblemonResource("${moveName}_charge"))

        // TYPE-SPECIFIC FALLBACKS
        when (moveType) {
            "electric" -> {
                particles.add(cobblemonResource("thunderbolt_actorbolts"))
                particles.add(cobblemonResource("thunderbolt_actorsparks"))
            }
            "fire" -> {
                particles.add(cobblemonResource("ember_fire"))
                particles.add(cobblemonResource("ember_firesparks"))
                particles.add(cobblemonResource("flamethrower_actor"))
            }
            "water" -> {
                particles.add(cobblemonResource("bubble_actorbigspray"))
                particles.add(cobblemonResource("bubblebeam_bubbles"))
                particles.add(cobblemonResource("waterpulse_actor"))
            }
            "ice" -> {
                particles.add(cobblemonResource("icebeam_actoremit"))
                particles.add(cobblemonResource("icebeam_actorfrost"))
                particles.add(cobblemonResource("icebeam_actorspray"))
            }
            "grass" -> {
                particles.add(cobblemonResource("absorb_actortrail"))
                particles.add(cobblemonResource("razorleaf_actor"))
            }
            "dragon" -> {
                particles.add(cobblemonResource("dragonclaw_aura"))
            }
            "psychic" -> {
                particles.add(cobblemonResource("psybeam_actor"))
                particles.add(cobblemonResource("confusion_actor"))
            }
            "ghost" -> {
                particles.add(cobblemonResource("shadowball_actorblob"))
            }
            "fighting" -> {
                particles.add(cobblemonResource("closecombat_dashlines"))
            }
            "normal" -> {
                particles.add(cobblemonResource("quickattack_dashlines"))
                particles.add(cobblemonResource("quickattack_dust"))
            }
            "poison" -> {
                particles.add(cobblemonResource("acid_actorfling"))
                particles.add(cobblemonResource("sludge_actor"))
            }
        }

        // ULTIMATE FALLBACK
        particles.add(cobblemonResource("tackle_actor"))

        // Callers take from the front, so list order is their priority order.
        return particles
    }

    /**
     * Get particle locators (where particles spawn on Pokemon)
     */
    private fun getParticleLocators(moveName: String, moveType: String): List<String> {
        // Special moves that originate from mouth
        val mouthMoves = setOf("flamethrower", "fireblast", "ember", "icebeam", "blizzard",
            "thunderbolt", "hydropump", "watergun", "hyperbeam", "dragonbreath",
            "dragonpulse", "psychic", "psybeam", "shadowball", "darkpulse", "flashcannon")

        // Physical moves that originate from hands/body
        val handMoves = setOf("scratch", "slash", "dragonclaw", "shadowclaw", "metalclaw",
            "thunderpunch", "firepunch", "icepunch", "machpunch")

        // Exact name checks, with the mouth set tested first. "thunderpunch" gets
        // ["root","target","middle"], and "tackle" falls to the default pair.
        return when {
            moveName in mouthMoves -> listOf("special", "target")
            moveName in handMoves -> listOf("root", "target", "middle")
            else -> listOf("root", "middle")  // Default: body center
        }
    }

    /**
     * Spawn projectile particles (particles traveling from Pokemon to target)
     */
    private fun spawnProjectileParticles(
        world: class_3218,
        attacker: PokemonEntity,
        target: class_1309,
        moveName: String,
        moveType: String,
        isPhysical: Boolean,
        nearbyPlayers: List<class_3222>
    ) {
        // Both endpoints are offset by (0, half of method_17682(), 0) from each entity's
        // method_19538() position, so the trail joins points raised by half of each entity's own
        // method_17682().
        val startPos = attacker.method_19538().method_1031(0.0, attacker.method_17682() / 2.0, 0.0)
        val endPos = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)
        val direction = endPos.method_1020(startPos).method_1029()
        // distance drives both the step count and how far along direction each point is placed.
        val distance = startPos.method_1022(endPos)

        // Get Cobblemon projectile particles for this move
        val projectileParticles = getCobblemonProjectileParticles(moveName, moveType)

        // Spawn particles along path (3-12 steps)
        val steps = (distance * 2).toInt().coerceIn(3, 12)

        // progress runs from 1/steps up to exactly 1, so the start point gets no particle and the
        // last one sits at endPos. Distance 4.3 gives (8.6).toInt() = 8 steps, with the scale
        // passed to method_1021 growing by about 0.54 per step. Distance 1.0 gives 2, raised to 3,
        // and distance 10 gives 20, capped at 12.
        for (i in 1..steps) {
            val progress = i.toDouble() / steps
            val currentPos = startPos.method_1019(direction.method_1021(distance * progress))

            // Try the first Cobblemon particle
            for (particleId in projectileParticles.take(2)) {
                // A throw while building or sending switches only this step to
                // spawnVanillaProjectile; later steps try Cobblemon again.
                try {
                    val packet = SpawnSnowstormParticlePacket(particleId, currentPos)
                    // With no nearby players nothing is sent, and no vanilla fallback fires
                    // either.
                    nearbyPlayers.forEach { player ->
                        CobblemonNetwork.sendPacket(player, packet)
                    }
                } catch (e: Exception) {
                    // Fallback to vanilla if Cobblemon failed
                    spawnVanillaProjectile(world, currentPos, moveType)
                }
                // Runs after both the try and the catch, so only the first id of take(2),
                // "${moveName}_actor", is ever used per step.
                break
            }
        }

        // For physical moves, add a "swoosh" effect at the end
        if (isPhysical) {
            // Drawn once at endPos after the trail loop, with count 1 and zero offsets, for
            // physical moves only.
            world.method_14199(
                class_2398.field_11227,
                endPos.field_1352, endPos.field_1351, endPos.field_1350,
                1,
                0.0, 0.0, 0.0,
                0.0
            )
        }
    }

    /**
     * Get Cobblemon projectile particle effects
     */
    private fun getCobblemonProjectileParticles(moveName: String, moveType: String): List<class_2960> {
        // The list always holds two move-based ids plus at most one type id. The caller's loop as
        // written reads only the first.
        val particles = mutableListOf<class_2960>()

        // MOVE-SPECIFIC PROJECTILE PARTICLES
        particles.add(cobblemonResource("${moveName}_actor"))
        particles.add(cobblemonResource("${moveName}_actortrail"))

        // TYPE-SPECIFIC
        when (moveType) {
            "electric" -> {
                particles.add(cobblemonResource("thunderbolt_actorbolts"))
            }
            "fire" -> {
                particles.add(cobblemonResource("ember_fire"))
            }
            "water" -> {
                particles.add(cobblemonResource("bubble_actorbigspray"))
            }
            "ice" -> {
                particles.add(cobblemonResource("icebeam_actorspray"))
            }
        }

        return particles
    }

    /**
     * Spawn vanilla projectile particles (fallback)
     */
    private fun spawnVanillaProjectile(world: class_3218, pos: class_243, moveType: String) {
        // Types without a branch, including "normal" and any unrecognised string, use field_11205.
        // "dark" and "ghost" share one particle.
        val particle = when (moveType) {
            "fire" -> class_2398.field_11240
            "water" -> class_2398.field_11202
            "electric" -> class_2398.field_29644
            "ice" -> class_2398.field_28013
            "grass" -> class_2398.field_11211
            "psychic" -> class_2398.field_11215
            "dark", "ghost" -> class_2398.field_23114
            "dragon" -> class_2398.field_11216
            "poison" -> class_2398.field_11249
            else -> class_2398.field_11205
        }

        // Two per step, so a 12-step trail that falls back at every step draws 24 in total.
        world.method_14199(
            particle,
            pos.field_1352, pos.field_1351, pos.field_1350,
            2, // Count
            0.1, 0.1, 0.1, // Slight spread
            0.01  // Speed
        )
    }

    /**
     * Spawn TARGET particles (on the Pokemon being hit)
     */
    private fun spawnTargetParticles(
        world: class_3218,
        target: class_1309,
        moveName: String,
        moveType: String,
        isCritical: Boolean,
        nearbyPlayers: List<class_3222>
    ) {
        // This is the same centre point as the trail's endPos, so impact effects land where the
        // trail ends.
        val targetPos = target.method_19538().method_1031(0.0, target.method_17682() / 2.0, 0.0)

        // Get Cobblemon target particle effects
        val targetParticles = getCobblemonTargetParticles(moveName, moveType)

        // Try Cobblemon particles first
        var cobblemonSuccess = false
        // The first three ids are always the move's "_target", "_targetburst" and "_targetimpact".
        // The later move, type and "tackle_target" ids are not reached by this window.
        for (particleId in targetParticles.take(3)) {
            try {
                val packet = SpawnSnowstormParticlePacket(particleId, targetPos)
                nearbyPlayers.forEach { player ->
                    CobblemonNetwork.sendPacket(player, packet)
                }
                // Set even when nearbyPlayers is empty, so an empty list skips the vanilla
                // fallback as well.
                cobblemonSuccess = true
                break
            } catch (e: Exception) {
                continue
            }
        }

        // Fallback to vanilla if Cobblemon failed
        if (!cobblemonSuccess) {
            // Runs only when all three tries threw.
            spawnVanillaImpact(world, targetPos, moveType)
        }

        // Always add vanilla impact particles for extra juice
        world.method_14199(
            class_2398.field_11209,
            targetPos.field_1352, targetPos.field_1351, targetPos.field_1350,
            5,
            0.3, 0.3, 0.3,
            0.02
        )

        // Critical hit gets extra crazy effects
        if (isCritical) {
            // Critical hits add two more bursts on top of whatever ran above; the second has its
            // field_1351 raised by 0.5.
            world.method_14199(
                class_2398.field_11205,
                targetPos.field_1352, targetPos.field_1351, targetPos.field_1350,
                20,
                0.5, 0.5, 0.5,
                0.15
            )

            world.method_14199(
                class_2398.field_11207,
                targetPos.field_1352, targetPos.field_1351 + 0.5, targetPos.field_1350,
                5,
                0.3, 0.3, 0.3,
                0.1
            )
        }
    }

    /**
     * Get Cobblemon target impact particles
     */
    private fun getCobblemonTargetParticles(moveName: String, moveType: String): List<class_2960> {
        val particles = mutableListOf<class_2960>()

        // MOVE-SPECIFIC TARGET PARTICLES
        particles.add(cobblemonResource("${moveName}_target"))
        particles.add(cobblemonResource("${moveName}_targetburst"))
        particles.add(cobblemonResource("${moveName}_targetimpact"))
        particles.add(cobblemonResource("${moveName}_targetsparks"))
        particles.add(cobblemonResource("${moveName}_impact"))
        // Built from the type instead of the move, so every move of one type shares this id.
        particles.add(cobblemonResource("impact_${moveType}"))
        particles.add(cobblemonResource("hit"))

        // TYPE-SPECIFIC FALLBACKS
        when (moveType) {
            "electric" -> {
                particles.add(cobblemonResource("thunderbolt_targetimpact"))
                particles.add(cobblemonResource("thunderbolt_targetsparks"))
            }
            "fire" -> {
                particles.add(cobblemonResource("flamethrower_targetburst"))
                particles.add(cobblemonResource("ember_impact"))
            }
            "water" -> {
                particles.add(cobblemonResource("bubble_targetpop"))
            }
            "ice" -> {
                particles.add(cobblemonResource("icebeam_targetburst"))
                particles.add(cobblemonResource("icebeam_targetfrost"))
            }
            "psychic" -> {
                particles.add(cobblemonResource("confusion_impact"))
            }
            "fighting" -> {
                particles.add(cobblemonResource("closecombat_targetimpact"))
            }
        }

        // ULTIMATE FALLBACK
        particles.add(cobblemonResource("tackle_target"))

        // The list always has at least eight ids and always ends with "tackle_target".
        return particles
    }

    /**
     * Spawn vanilla impact particles (fallback)
     */
    private fun spawnVanillaImpact(world: class_3218, pos: class_243, moveType: String) {
        // Unlike spawnVanillaProjectile, "fighting" and "fairy" get their own particles here.
        // "dark" and "ghost" are separate branches that pick the same particle.
        val particle = when (moveType) {
            "fire" -> class_2398.field_11240
            "water" -> class_2398.field_11202
            "electric" -> class_2398.field_29644
            "ice" -> class_2398.field_28013
            "grass" -> class_2398.field_11211
            "psychic" -> class_2398.field_11215
            "dark" -> class_2398.field_23114
            "dragon" -> class_2398.field_11216
            "fighting" -> class_2398.field_11227
            "poison" -> class_2398.field_11249
            "fairy" -> class_2398.field_11207
            "ghost" -> class_2398.field_23114
            else -> class_2398.field_11205
        }

        // Fifteen particles with 0.4 offsets form the main burst. The when below adds a second
        // layer only for electric, ice and fire.
        world.method_14199(
            particle,
            pos.field_1352, pos.field_1351, pos.field_1350,
            15,
            0.4, 0.4, 0.4,
            0.1
        )

        // Add extra special effects
        when (moveType) {
            "electric" -> {
                world.method_14199(
                    class_2398.field_17909,
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    1, 0.0, 0.0, 0.0, 0.0
                )
            }
            "ice" -> {
                world.method_14199(
                    class_2398.field_11230,
                    pos.field_1352, pos.field_1351, pos.field_1350,
                    5,
                    0.3, 0.3, 0.3,
                    0.05
                )
            }
            "fire" -> {
                // Raised by 0.5 on field_1351, like the second critical-hit burst.
                world.method_14199(
                    class_2398.field_11251,
                    pos.field_1352, pos.field_1351 + 0.5, pos.field_1350,
                    5,
                    0.2, 0.2, 0.2,
                    0.02
                )
            }
        }
    }

    /**
     * Play move sound effects immersively
     */
    private fun playMoveSound(
        world: class_3218,
        attacker: PokemonEntity,
        target: class_1309,
        moveType: String,
        isPhysical: Boolean
    ) {
        // Sounds are placed at method_24515() values, while the particle code uses method_19538()
        // vectors.
        val attackerPos = attacker.method_24515()
        val targetPos = target.method_24515()

        // ATTACK SOUND (at attacker)
        val attackSound = when (moveType) {
            "electric" -> class_3417.field_14865
            "fire" -> class_3417.field_14970
            "water" -> class_3417.field_14737
            "ice" -> class_3417.field_15081
            "grass" -> class_3417.field_15037
            "dragon" -> class_3417.field_14671
            "psychic" -> class_3417.field_15119
            "dark", "ghost" -> class_3417.field_15238
            "fighting" -> class_3417.field_14706
            "poison" -> class_3417.field_15095
            "bug" -> class_3417.field_20606
            "ground" -> class_3417.field_15026
            "rock" -> class_3417.field_15026
            "steel" -> class_3417.field_14649
            "fairy" -> class_3417.field_26980
            "flying" -> class_3417.field_14869
            else -> if (isPhysical) class_3417.field_14840 else class_3417.field_14858
        }

        // The attack sound plays at the attacker. "ground" and "rock" share one sound, as do
        // "dark" and "ghost", and only types outside the list, such as "normal", consult
        // isPhysical.
        world.method_8396(null, attackerPos, attackSound, class_3419.field_15251, 1.0f, 1.0f)

        // IMPACT SOUND (at target)
        val impactSound = when {
            // isPhysical is tested first, so a physical fire or electric move gets the physical
            // impact sound instead of the type one.
            isPhysical -> class_3417.field_15016
            moveType == "electric" -> class_3417.field_14956
            moveType == "fire" -> class_3417.field_14821
            // "ice" reuses the same sound that the attack sound above picks for ice.
            moveType == "ice" -> class_3417.field_15081
            else -> class_3417.field_15115
        }

        // Plays after the attack sound in the same call. Both sounds go through method_8396 with a
        // null first argument.
        world.method_8396(null, targetPos, impactSound, class_3419.field_15251, 0.8f, 1.2f)
    }

    // ========== SIGNATURE MOVE ANIMATIONS ==========

    /**
     * Play signature ranged move animation
     */
    fun playSignatureAnimation(world: class_3218, attacker: PokemonEntity, target: class_1309, moveName: String) {
        // Unlike normalizeMoveName, hyphens are kept, so "Ice-Beam" becomes "ice-beam". It still
        // contains "ice" and reaches the ice branch.
        val moveNameLower = moveName.lowercase().replace(" ", "").replace("_", "")
        val start = attacker.method_19538()
        val end = target.method_19538()
        // Using the squared distance avoids a square root. The 0.01 threshold corresponds to a
        // distance of 0.1.
        val squaredDistance = start.method_1025(end)

        // Returning here means near-coincident positions never reach the direction computation.
        if (squaredDistance < 0.01) return  // Too close to animate

        val direction = end.method_1020(start).method_1029()

        // Get nearby players for direct packet sending
        val nearbyPlayers = getNearbyPlayers(world, attacker.method_19538())

        // Only the first matching branch runs, so order matters. "thunderpunch" goes to thunder,
        // "icebeam" to ice before beam, "shadowclaw" to shadow and "dragonclaw" to dragon. Names
        // matching no branch produce no effect at all.
        when {
            moveNameLower.contains("thunder") || moveNameLower == "thunderbolt" -> {
                // ⚡ LIGHTNING STRIKE - Cobblemon thunder effect
                val strikePos = target.method_19538()
                // The packet spawns at the target offset by 5.0 on the middle coordinate. The
                // fallback instead draws five layers from field_1351 + 4 down to field_1351 + 0,
                // with 10 particles each.
                try {
                    val particle = cobblemonResource("thunder_actor")
                    val packet = SpawnSnowstormParticlePacket(particle, strikePos.method_1031(0.0, 5.0, 0.0))
                    nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                } catch (e: Exception) {
                    // Fallback vanilla lightning
                    repeat(5) { i ->
                        world.method_14199(class_2398.field_29644, strikePos.field_1352, strikePos.field_1351 + 4 - i, strikePos.field_1350, 10, 0.1, 0.0, 0.1, 0.0)
                    }
                }
                // Sits outside the try, so the sound plays whether the packet or the fallback ran.
                world.method_8396(null, target.method_24515(), class_3417.field_14865, class_3419.field_15251, 1.5f, 1.0f)
            }
            // "fireblast" needs its own test because it does not contain "flame".
            moveNameLower.contains("flame") || moveNameLower == "fireblast" -> {
                // 🔥 FLAMETHROWER - Cobblemon fire particles
                try {
                    val particle = cobblemonResource("flamethrower_actor")
                    // One packet at the attacker offset by 0.5, not along the path. The fallback
                    // instead walks 10 points at multiples of 0.5 along direction, with the
                    // offsets growing by 0.1 per point.
                    val packet = SpawnSnowstormParticlePacket(particle, start.method_1031(0.0, 0.5, 0.0))
                    nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                } catch (e: Exception) {
                    // Fallback vanilla flames
                    for (i in 1..10) {
                        val pos = start.method_1019(direction.method_1021(i * 0.5))
                        val spread = i * 0.1
                        world.method_14199(class_2398.field_11240, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 5, spread, spread, spread, 0.02)
                    }
                }
            }
            // Matches any name containing "ice", such as "icebeam", "icepunch" or "icefang".
            // "blizzard" needs the explicit check.
            moveNameLower.contains("ice") || moveNameLower == "blizzard" -> {
                // ❄️ ICE BEAM - Cobblemon ice particles
                try {
                    val particle = cobblemonResource("icebeam_actorspray")
                    val packet = SpawnSnowstormParticlePacket(particle, start.method_1031(0.0, 0.5, 0.0))
                    nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                } catch (e: Exception) {
                    // Fallback vanilla snow
                    for (i in 1..15) {
                        // Fallback: 15 points at multiples of 0.4 along direction, with two
                        // particle kinds at each point.
                        val pos = start.method_1019(direction.method_1021(i * 0.4))
                        world.method_14199(class_2398.field_28013, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 3, 0.05, 0.05, 0.05, 0.0)
                        world.method_14199(class_2398.field_11207, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 1, 0.0, 0.0, 0.0, 0.0)
                    }
                }
            }
            // Reached only by beam names with no earlier match, such as "psybeam", "hyperbeam" or
            // "bubblebeam"; "icebeam" was already taken by the ice branch.
            moveNameLower.contains("beam") -> {
                // 💜 PSYBEAM - Cobblemon beam particles
                try {
                    val particle = cobblemonResource("psybeam_actor")
                    // Spawn particles along beam path
                    for (i in 1..15) {
                        // Fifteen points at multiples 1 to 15 of direction, however far away the
                        // target is. A throw partway through leaves the earlier packets sent and
                        // also draws the full vanilla fallback.
                        val pos = start.method_1019(direction.method_1021(i.toDouble()))
                        val packet = SpawnSnowstormParticlePacket(particle, pos)
                        nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                    }
                } catch (e: Exception) {
                    // Fallback vanilla beam
                    for (i in 1..20) {
                        val pos = start.method_1019(direction.method_1021(i * 0.3))
                        world.method_14199(class_2398.field_11207, pos.field_1352, pos.field_1351 + 0.5, pos.field_1350, 5, 0.05, 0.05, 0.05, 0.0)
                    }
                }
                // Plays on both the packet path and the fallback path.
                world.method_8396(null, attacker.method_24515(), class_3417.field_14588, class_3419.field_15251, 1.0f, 0.8f)
            }
            moveNameLower.contains("shadow") -> {
                // 🌑 SHADOW BALL - Cobblemon shadow particles
                val midPoint = start.method_1019(end).method_1021(0.5)
                try {
                    val particle = cobblemonResource("shadowball_actorblob")
                    val packet = SpawnSnowstormParticlePacket(particle, midPoint)
                    nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                } catch (e: Exception) {
                    // Fallback vanilla shadow
                    world.method_14199(class_2398.field_23114, midPoint.field_1352, midPoint.field_1351 + 0.5, midPoint.field_1350, 15, 0.3, 0.3, 0.3, 0.05)
                    world.method_14199(class_2398.field_11251, midPoint.field_1352, midPoint.field_1351 + 0.5, midPoint.field_1350, 10, 0.4, 0.4, 0.4, 0.02)
                }
            }
            moveNameLower.contains("dragon") -> {
                // 🐉 DRAGON MOVE - Cobblemon dragon particles
                try {
                    val particle = cobblemonResource("dragonclaw_aura")
                    // Attaches to the attacker's entity id with the "root" locator, while the
                    // other branches use fixed positions.
                    val packet = SpawnSnowstormEntityParticlePacket(
                        particle,
                        attacker.method_5628(),
                        listOf("root")
                    )
                    nearbyPlayers.forEach { player -> CobblemonNetwork.sendPacket(player, packet) }
                } catch (e: Exception) {
                    // Fallback vanilla dragon breath
                    world.method_14199(class_2398.field_11216, start.field_1352, start.field_1351 + 0.5, start.field_1350, 15, 0.4, 0.4, 0.4, 0.1)
                }
            }
        }
    }

    /**
     * Get nearby players for packet broadcasting
     */
    private fun getNearbyPlayers(world: class_3218, pos: class_243): List<class_3222> {
        val range = PACKET_BROADCAST_RANGE
        // Box centred on pos with the given edge lengths
        val box = class_238.method_30048(pos, range, range, range)
        // The predicate accepts every class_3222 in the box, so the list can be empty. Callers
        // then send no packets but still run their method_14199 and method_8396 calls.
        return world.method_8390(class_3222::class.java, box) { true }
    }
}
