package ixvilor.movil.remastec.Models

/**
 * Respuesta de insertaBitacora: id_db_cel es el id local de la bitácora enviada y status "1"
 * indica que quedó guardada.
 */
class Notificacion(
    var id_db_cel: Long = 0,
    var status: String? = null,
    var msj: String? = null
)
