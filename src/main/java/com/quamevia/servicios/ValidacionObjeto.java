/*
 * Validates a request object field by field against its Validacion annotations. The outcome is
 * recorded as a code and message on a separate result object through RespuestaUtils. ValidarDTO
 * starts ValidarObjeto with an empty path prefix, and ValidarObjeto walks the fields by
 * reflection, recursing into nested objects and lists while building dotted field names. Each
 * simple field goes to ValidaCampo, which calls ValidarDato only while the result still holds
 * CODIGO_EXITO, so the first failing field's message is the one kept. ValidarDato runs the private
 * checks in a fixed order and reads the result code after each one to decide whether to continue.
 */
package com.quamevia.servicios;

import com.quamevia.anotaciones.Validacion;
import com.quamevia.iservicios.AbstractUtilsService;
import com.quamevia.iservicios.ValidacionUtilsService;

import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

public class ValidacionObjeto extends AbstractUtilsService implements ValidacionUtilsService {

    @Override
    public void ValidarDTO(Object req, Object resultadoValidacion) throws Exception {
        // The empty prefix makes top-level fields report under their bare name, while nested ones
        // report with a dotted path such as "direccion.calle".
        this.ValidarObjeto(req, resultadoValidacion, "");
    }

    /**
     * Flags null and empty values only; a value made only of spaces never reaches this check,
     * because ValidarDato rejects whitespace-only values before calling it.
     */
    private void Requerido(String val, Object dto) {
        if (val == null || val.equals("") || val.length() == 0) {
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato es requerido");
        }
    }

    private void Longitud(String val, int a, int b, Object dto) {
        int min = 0, max = 0;

        // The two bounds may arrive in either order: a=10, b=3 gives min 3 and max 10.
        if (a > b) {
            max = a;
            min = b;
        } else {
            max = b;
            min = a;
        }

        try {

            // Equal bounds mean an exact length: with a=b=8, a 5-character value gets the
            // exact-length message instead of the minimum one. Since min <= max, at most one of
            // the two messages below can be written.
            if (a == b && val.length() != a)
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " Debe tener una longitud exacta de " + a + " carácteres");
            else {
                if (val.length() < min){
                    RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " Debe tener un mínimo de " + min + " carácteres");
                }
                if (val.length() > max){
                    RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " Debe tener un máximo de " + max + " carácteres");
                } 
            }

        } catch (Exception e) {
            // Reached when val is null, because length() throws.
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " La longitud del dato no es válida");
        }
    }

    /**
     * Integer.parseInt throws for null, for non-digits, and for anything outside the int range
     * such as "3000000000", and each of these is reported as non-numeric. With positivos set, -1
     * parses but is rejected, while 0 passes.
     */
    private void Enteros(String val, boolean positivos, Object dto) {

        int intVal = 0;

        try {
            intVal = Integer.parseInt(val);
            if (positivos && intVal < 0)
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe ser mayor o igual a cero");
        } catch (Exception e) {
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe ser numérico");
        }
    }

    private void Decimales(String val, boolean positivos, int digitEnt, int digitDec, Object dto) {
        try {

            String valTmp = "";
 
            // The pattern needs 1 to digitEnt integer digits, a mandatory point and exactly
            // digitDec decimals. With digitEnt=3 and digitDec=2, "12.50" and "-1.25" match, but
            // "12.5", "12" and "1234.00" get the else message.
            if (val.matches("^(-)?[0-9]{1," + digitEnt + "}+(\\.[0-9]{" + digitDec + "}){1}") && (val.charAt(val.length() - 1) != '.') && (val.charAt(0) != '.')) {

                // The sign is stripped so that parts[0] counts only integer digits.
                valTmp = val.replace("-", "");
                    
                String[] parts = valTmp.split("\\.");

                // length2 is the count of decimal digits, or 0 when no point is present.
                int length2 = val.indexOf(".") >= 0 ? parts[1].length() : 0;

                // After the length limits, the sign test rejects "-1.25" when positivos is set, as
                // every caller in this class passes true.
                if ( (parts[0].length() > digitEnt) || (length2 > digitDec) )
                    RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, "El número excede la longitud permitida");
                else if (positivos && val.charAt(0) == '-')
                    RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, "El número debe ser positivo");
            } 
            
            else {
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe ser un número decimal (" + digitDec + " decimales)");
            }

        } catch (Exception e) {
            // A null val throws inside matches() and is reported here with the general message.
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe ser un número decimal");
        }
    }


    /**
     * Accepts one or more ASCII digits and nothing else, so signs, points and spaces all fail. A
     * null val throws and gets the same message.
     */
    private void Numeros(String val,Object dto) {
        try {
            if(!val.matches("^[0-9]+$")){
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe contener solo números");
            }
        } catch (Exception e) {
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe contener solo números");
        }
    }

    /**
     * caracVal is a one-character regex that ValidarDato builds as a bracket class, for example
     * "[a-z0-9]". Each character of val is tested on its own and every offending one is collected.
     * Spaces and tabs get a readable label after them so they show up in the message. The class is
     * case-sensitive, so the message asks the caller to check capitalisation.
     */
    private void CaracteresValidos(String val, String caracVal,Object dto) {
        String notValidChar = "";
        // codigo is local and only tracks whether any character failed; the result object is
        // written once, after the loop.
        String codigo = CODIGO_EXITO;
        try {
            for (int i = 0; i < val.length(); i++) {
                if (!(val.charAt(i) + "").matches(caracVal)) {
                    codigo = CODIGO_ERROR_CAMPO_DEFAULT;
                    notValidChar += val.charAt(i);
                    if (val.charAt(i) == ' ')
                        notValidChar += "(espacio)";
                    if (val.charAt(i)=='\t')
                        notValidChar+="(tab)";
                }
            }
            if (!codigo.equals(CODIGO_EXITO)){
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, "(verifique mayúsculas y minúsculas). No debe contener los siguientes caracteres: " + notValidChar);
            }
        }
        catch (Exception e) {
            // Reached when val is null or when the bracket class is not a valid regex.
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato contiene caracteres no válidos (verifique mayúsculas y minúsculas)");
        }
    }

    private void Fecha(String val, String formato,Object dto) {
        try {
            ParsePosition pp = new ParsePosition(0);
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over into the next year.
            sdf.setLenient(false);
            sdf.parse(val, pp);
            // Esta validación es importante ya que si por ejemplo yyyy-MM-dd
            // y me mandan 2015-02-01-01 la fecha es válida no obstante sobran
            // caracteres
            if (val.length() != pp.getIndex() || formato.length() != val.length()) {
                // The second condition also rejects values shorter than the pattern, such as a
                // one-digit day against "dd", even when they parsed. An invalid formato throws
                // from the SimpleDateFormat constructor and gets the same message.
                throw new Exception();
            }
            
        } catch (Exception e) {
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato debe ser una fecha válida con formato '" + formato + "'");
        }
    }

    /**
     * An empty expression turns the check off. Otherwise the whole value must match, and the
     * annotation's custom message msj is written instead of a generated one.
     */
    private void ExpresionRegular(String val, String expresion, String msj,Object dto) {
        if (!expresion.equals("")) {
            Pattern patern = Pattern.compile(expresion);
            Matcher matcher = patern.matcher(val);
            if (!matcher.matches()){
                RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, msj);
            }
        }
    }

    /**
     * The list text is built by joining with commas, then turning commas into spaces, trimming,
     * and turning spaces into hyphens: {"A","B"} gives "A-B". A value that itself contains a space
     * also shows a hyphen there.
     */
    private void ValoresValidos(String val, String[] valores, Object dto) {
        String cadenaValores = "";
        for (String v : valores) {
            cadenaValores += v + ",";
        }
        // A first entry of "" turns the check off. Otherwise the error is written first and
        // replaced with CODIGO_EXITO when val equals some entry, so the result is success exactly
        // when one entry matches.
        if (valores.length >= 1 && !valores[0].equals("")) {
            RespuestaUtils.escribirRespuesta(dto, CODIGO_ERROR_CAMPO_DEFAULT, " El dato no se encuentra dentro de los valores permitidos [" + cadenaValores.replace(",", " ").trim().replace(" ", "-") + "].");
            for (int i = 0; i < valores.length; i++) {
                if (val.equals(valores[i])){
                    RespuestaUtils.escribirRespuesta(dto, CODIGO_EXITO, " El dato no se encuentra dentro de los valores permitidos [" + cadenaValores.replace(",", " ").trim().replace(" ", "-") + "].");
                }
            }
        }
    }

    /**
     * Expects tmp to hold CODIGO_EXITO on entry, which ValidaCampo ensures, because every step
     * decides whether to go on by reading tmp's code. mensaje names the field and its value, and
     * it is put in front of the failing step's message at the end.
     */
    private void ValidarDato(String val, String fieldName, Validacion.tiposDato tipo, boolean isRequerido, int min, int max, int ent, int dec, String cad, String formato, String expresion, String[] valoresValidos, String msg,Object tmp) {
        String mensaje = " El dato '" + fieldName + "' con valor '" + val + "' NO es válido";
        String codigo = CODIGO_EXITO;
        boolean soloEspacios = false;

        

        if (val != null && val.length() > 0) {
            // A value made only of whitespace (spaces, tabs, newlines) is rejected whether or not
            // the field is required, and none of the other checks run.
            if(val.matches("^\\s+$")){
                soloEspacios=true;
            }
        }
        if (soloEspacios){
            RespuestaUtils.escribirRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT, mensaje + ". No debe contener solo espacios");
        }
        else{
            // Required fields run Requerido, Longitud, ExpresionRegular and ValoresValidos, then
            // the type check, and stop at the first step that leaves a non-success code.
            if (isRequerido){

                Requerido(val,tmp); //establece respuesta si hay error
                codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                if (codigo.equals(CODIGO_EXITO)) {

                    Longitud(val, min, max,tmp); //establece respuesta si hay error
                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                    if (codigo.equals(CODIGO_EXITO)) {

                        ExpresionRegular(val, expresion, msg,tmp); //establece respuesta si hay error
                        codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                        if (codigo.equals(CODIGO_EXITO)) {

                            ValoresValidos(val, valoresValidos,tmp); //establece respuesta si hay error
                            codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                            if (codigo.equals(CODIGO_EXITO)) {
            
                                if (tipo.equals(Validacion.tiposDato.NUMERIC)) {
                                    Numeros(val,tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        // After a failed step this sets the default error code on
                                        // the result; the step's message is read again at the end
                                        // of this method.
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }
                                } else if (tipo.equals(Validacion.tiposDato.VARCHAR) && !cad.equals(Validacion.TODO)) {
                                    CaracteresValidos(val, "[" + cad + "]",tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }   
                                } else if (tipo.equals(Validacion.tiposDato.VARCHAR) && cad.equals(Validacion.TODO)) {
                                    //No hacer nada
                                } else if (tipo.equals(Validacion.tiposDato.DECIMAL)) {
                                    Decimales(val, true, ent, dec,tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }
                                } else if (tipo.equals(Validacion.tiposDato.DATE)) {
                                    Fecha(val, formato,tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }   
                                }
                                else{
                                    // For a required field, any tipo other than the four handled
                                    // above fails.
                                    RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                }
                            }
                            else{
                                RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                            }
                        }
                        else{
                            RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                        }
                    }
                    else{
                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                    }                        
                }
                else{
                    RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                }
            } 

            else if (val != null && !val.equals("")) {

                // An optional field that is null or empty skips every check and is marked valid
                // below. A present value goes through the same chain without Requerido.
                Longitud(val, min, max,tmp); //establece respuesta si hay error
                codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                if (codigo.equals(CODIGO_EXITO)) {
                    if (!val.equals("")) {
                        ExpresionRegular(val, expresion, msg,tmp); //establece respuesta si hay error
                        codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                        if (codigo.equals(CODIGO_EXITO)) {

                            ValoresValidos(val, valoresValidos,tmp); //establece respuesta si hay error
                            codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                            if (codigo.equals(CODIGO_EXITO)) {

                                if (tipo.equals(Validacion.tiposDato.NUMERIC)) {
                                    Numeros(val,tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }
                                } else if (tipo.equals(Validacion.tiposDato.VARCHAR) && !cad.equals(Validacion.TODO)) {
                                    CaracteresValidos(val, "[" + cad + "]",tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }
                                } else if (tipo.equals(Validacion.tiposDato.VARCHAR) && cad.equals(Validacion.TODO)) {
                                    //No hacer nada
                                } else if (tipo.equals(Validacion.tiposDato.DECIMAL)) {
                                    Decimales(val, true, ent, dec,tmp); //establece respuesta si hay error
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }
                                } else if (tipo.equals(Validacion.tiposDato.DATE)) {
                                    Fecha(val, formato,tmp); //establece respuesta si hay error
                                    codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
                                    if (!codigo.equals(CODIGO_EXITO)) {
                                        RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                                    }   
                                }
                            }
                            else{
                                RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                            }
                        }
                        else{
                            RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                        }
                    }
                }
                else{
                    RespuestaUtils.escribirCodigoRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT);
                }
            }

            // Both branches end here. On success, "<<VALIDO>>" replaces whatever message a step
            // left behind, such as the one ValoresValidos writes before it finds a match. On
            // failure, the message is rewritten as mensaje followed by the step's own message.
            codigo=RespuestaUtils.obtenerCodigoRespuesta(tmp);
            if (codigo.equals(CODIGO_EXITO)) {
                RespuestaUtils.escribirRespuesta(tmp, CODIGO_EXITO,"<<VALIDO>>");
            }
            else{
                RespuestaUtils.escribirRespuesta(tmp, CODIGO_ERROR_CAMPO_DEFAULT,mensaje + "." + RespuestaUtils.obtenerMensajeRespuesta(tmp));
            }
        }

    }

    /**
     * genericField is the dotted path of the parent object. Collections go to ValidaValoresLista.
     * Types that ValidaTipoAtributo accepts, judged on the type's toString(), are read through
     * their getter as String and sent to ValidaCampo. Any other field is read as a nested object
     * and validated recursively, with its name and a dot appended to the path.
     */
    public void ValidarObjeto(Object req, Object resultadoValidacion, String genericField)
            throws Exception {
        List<Field> listaCampos = ObtenerCamposAValidar(req);
        for (Field campo : listaCampos) {
            if (Collection.class.isAssignableFrom(campo.getType())) {
                ValidaValoresLista(campo, req, resultadoValidacion, genericField + campo.getName() + ".");
            } else if (this.ValidaTipoAtributo(campo.getType().toString())) {
                this.ValidaCampo((String) PropertyUtils.getProperty(req, campo.getName()),
                        genericField + campo.getName(), campo.getAnnotation(Validacion.class), resultadoValidacion);
            } else {

                Object objeto = PropertyUtils.getProperty(req, campo.getName());
                this.ValidarObjeto(objeto, resultadoValidacion, genericField + campo.getName() + ".");
            }
        }
    }

    /**
     * Valida valores que pueden ser List
     */
    private void ValidaValoresLista(Field campo, Object dtoReq, Object resultadoValidacion, String campoError)
            throws Exception {
        List<?> listaCampo;
        Object objetoLista;
        // The generic type string, such as "java.util.List<java.lang.String>", lets
        // ValidaTipoLista tell lists of simple values apart from lists of objects.
        String tipoCampo = campo.getGenericType().toString();
        if (this.ValidaTipoLista(tipoCampo)) {
            // In a list of simple values, every element is validated with the annotation on the
            // list field itself; an absent list is validated as one absent value. Without an
            // annotation, the list is skipped.
            Validacion anotacionValidacion = campo.getAnnotation(Validacion.class);
            if (anotacionValidacion != null) {
                listaCampo = Objects.requireNonNullElse((List<?>) PropertyUtils.getProperty(dtoReq, campo.getName()), Collections.singletonList(null));
                for (Iterator<?> i = listaCampo.iterator(); i.hasNext();) {
                    objetoLista = i.next();
                    // Every element reports under the same path returned by LimpiarCampo, so a
                    // message does not say which position failed.
                    this.ValidaCampo(objetoLista, LimpiarCampo(campoError), anotacionValidacion, resultadoValidacion);
                }
            }
        } else {
            // An absent list of objects has nothing to validate.
            listaCampo = Objects.requireNonNullElse((List<?>) PropertyUtils.getProperty(dtoReq, campo.getName()), Collections.emptyList());
            // Es una lista de un objeto, por lo que se debe recorrer
            for (Iterator<?> i = listaCampo.iterator(); i.hasNext();) {
                objetoLista = i.next();
                // Elements share the list's prefix, for example "items.", with no index, and each
                // one is validated in full as an object.
                this.ValidarObjeto(objetoLista, resultadoValidacion, campoError);
            }
        }
    }

    /**
     * Valida un campo que no sea una Lista de Objetos
     */
    private void ValidaCampo(Object valor, String campo, Validacion anotacion, Object resultadoValidacion) {
        // Once an earlier field has failed, the result no longer holds CODIGO_EXITO and every
        // later field is skipped, so only the first error is reported. Fields without the
        // annotation are never validated.
        String codigo = RespuestaUtils.obtenerCodigoRespuesta(resultadoValidacion);
        if (codigo.equals(CODIGO_EXITO)) {
            if (anotacion != null) {
                // Each annotation attribute maps to one ValidarDato parameter: tipoDato picks the
                // type check, and caracteresValidos becomes the bracket class for
                // CaracteresValidos.
                this.ValidarDato((String) valor, campo, anotacion.tipoDato(), anotacion.requerido(),
                    anotacion.longitudMin(), anotacion.longitudMax(), anotacion.enteros(), anotacion.decimales(),
                    anotacion.caracteresValidos(), anotacion.formatoFecha(), anotacion.expresionRegular(),
                    anotacion.cadenasValidas(), anotacion.msgPersonalidado(), resultadoValidacion);
            }
        }
    }

}
