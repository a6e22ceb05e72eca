package pl.seldarel.shared.activities

import pl.seldarel.shared.player.StreamPlayer

interface MainActivityInterface {
    fun playerBinded(player: StreamPlayer)
    fun castRestored()
}
