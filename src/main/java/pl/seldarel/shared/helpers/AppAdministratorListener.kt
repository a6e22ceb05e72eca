package pl.seldarel.shared.helpers

interface AppAdministratorListener {
    fun needRefreshStationList()
}
