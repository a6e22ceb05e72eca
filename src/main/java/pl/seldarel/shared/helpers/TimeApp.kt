/*
 * Lists the supported apps, each with its station group id.
 */
package pl.seldarel.shared.helpers

enum class TimeApp(val stationGroupId: Int) {
    RadioEska(2000),
    EskaRock(5000),
    VoxFm(3000),
    SuperNova(1000),
    VibeFm(6490)
}
