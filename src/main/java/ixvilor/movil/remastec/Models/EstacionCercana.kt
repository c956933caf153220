package ixvilor.movil.remastec.Models

/**
 * Estación dentro del radio permitido, con su distancia en km y su dirección desde la posición
 * actual. Es data class: dos listas con el mismo contenido son iguales.
 */
data class EstacionCercana(
    var id: Long = 0,
    var nombre: String? = null,
    var latitud: Double? = null,
    var longitud: Double? = null,
    var municipio: String? = null,
    var ddr: String? = null,
    var zona: String? = null,
    var distancia: Double = 0.0,
    var cardinal: String? = null
)
