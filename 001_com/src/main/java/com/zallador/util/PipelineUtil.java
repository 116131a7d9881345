package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains a number of utility methods for processing IDatas.
 */
public class PipelineUtil {

	private static IData getSigIData(NSRecord signatureRecord, IData pipeline) {
		if (signatureRecord == null) {
			// This returns the same pipeline object, not a copy.
			return pipeline; // no signature: pipeline stays as is
		}
		IDataCursor pipelineCursor = pipeline.getCursor();

		NSField[] fields = signatureRecord.getFields();
		// A lone record field that is absent from the pipeline is unwrapped. Its child fields are
		// then looked up at the top level of the pipeline instead.
		if (fields != null && fields.length == 1
				&& fields[0] instanceof NSRecord) {
			if (!pipelineCursor.first(fields[0].getName())) {
				fields = ((NSRecord) fields[0]).getFields();
			}
		}

		IData copiedData = IDataFactory.create();
		IDataCursor copiedDataCursor = copiedData.getCursor();

		if (fields != null) {
			// This counts occurrences per name so that the n-th signature field with a given name
			// takes the n-th pipeline value with that name. For example, signature [a, a] with
			// pipeline [a=1, a=2] copies 1, then 2.
			Map<String, Integer> duplicateFields = new HashMap<String, Integer>(fields.length);
			for (NSField oneField : fields) {
				int fieldCount = 0;
				if (duplicateFields.containsKey(oneField.getName())) {
					fieldCount = duplicateFields.get(oneField.getName()).intValue();
					fieldCount++;
				}
				duplicateFields.put(oneField.getName(), fieldCount);
				if (pipelineCursor.first(oneField.getName())) {
					// find n-th occurrence of current field
					for (; fieldCount > 0; fieldCount--) {
						if (!pipelineCursor.next(oneField.getName())) {
							break;
						}
					}
					// The count reaches zero only if the pipeline had enough occurrences.
					// Otherwise the field is left out of the copy.
					if (fieldCount == 0) {
						copiedDataCursor.insertAfter(oneField.getName(),
								pipelineCursor.getValue());
					}
				}
			}
		}
		// ref internal data
		if (pipelineCursor.first("$internal")) {
			// $internal is copied whether or not the signature lists it.
			copiedDataCursor.insertAfter("$internal", pipelineCursor.getValue());
		}

		return copiedData;
	}

	/**
	 * Get IData document according to given input signature from given pipeline.
	 * <p>
	 * Only fields which are specified in the input signature are considered relevant as pipeline input according to the
	 * NSRecord metadata. Thus, only those fields are extracted from the given pipeline and the resulting IData is
	 * returned with the metadata described by the input signature.
	 * 
	 * @param inputSignature
	 *            The input signature for the service.
	 * @param pipeline
	 *            The pipeline being used to run the service.
	 * @return input IData for the service.
	 */
	public static IData getInputSignatureData(NSRecord inputSignature, IData pipeline) {
		return getSigIData(inputSignature, pipeline);
	}

	/**
	 * Get IData document according to given output signature from given pipeline.
	 * <p>
	 * Only fields which are specified in the output signature are considered relevant as pipeline output according to
	 * the NSRecord metadata. Thus, only those fields are extracted from the given pipeline and the resulting IData is
	 * returned with the metadata described by the output signature.
	 * 
	 * @param outputSignature
	 *            The output signature for the service.
	 * @param pipeline
	 *            The pipeline being used to run the service.
	 * @return output IData for the service.
	 */
	public static IData getOutputSignatureData(NSRecord outputSignature, IData pipeline) {
		return getSigIData(outputSignature, pipeline);
	}

}
