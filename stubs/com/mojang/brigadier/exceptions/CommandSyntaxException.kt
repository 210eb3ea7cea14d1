// Small replacement for Brigadier (com.mojang:brigadier), written for this project's stand-ins.
package com.mojang.brigadier.exceptions

/** A typed line that can't be parsed or run (unknown command, bad argument...). */
open class CommandSyntaxException(message: String) : Exception(message)
