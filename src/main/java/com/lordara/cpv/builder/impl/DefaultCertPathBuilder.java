package com.lordara.cpv.builder.impl;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.builder.CertPathBuilderParameters;
import com.lordara.cpv.builder.CertPathBuilderSpi;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * This is a default implementation of CPV builder.
 */
public class DefaultCertPathBuilder extends CertPathBuilderSpi {

    /**
     * Creates a <code>DefaultCertPathBuilder</code> object.
     */
    public DefaultCertPathBuilder() {
    }


    /**
     * Creates a <code>CertPathContext</code> object with the given parameters
     * for certification path validation.
     * 
     * @param params the parameters used to validation processes.
     * @return a <code>CertPathContext</code> object to be used in validation
     *         processes.
     * @throws InvalidAlgorithmParameterException if the given parameters is not
     *                                            supported.
     */
    protected CertPathContext engineBuild(CertPathBuilderParameters params)
            throws InvalidAlgorithmParameterException {
        // Only DefaultCertPathBuilderParameters is accepted; any other implementation, and null,
        // falls to the else branch and is rejected with InvalidAlgorithmParameterException.
        if (params instanceof DefaultCertPathBuilderParameters) {
            DefaultCertPathBuilderParameters tParam = (DefaultCertPathBuilderParameters) params;
            // The chain is read once here as an array copy of the parameter list, so later
            // additions to the parameters do not reach this context.
            X509Certificate[] certChain = tParam.getCertChain();

            TrustManager tm = tParam.getTrustManager();
            CertStatusManager csc = tParam.getCertStatusChecker();
            boolean ignoreUndeterminedCertStatus = tParam.isIgnoreUndeterminedCertStatus();

            /*
             * new CPV Context
             */
            CertPathContext context = new CertPathContext(certChain);

            /*
             * basic CPV parameters
             */
            context.setTrustManager(tm);
            // The status checker and trust manager are passed through as given; a null is not
            // replaced or rejected here.
            context.setCertStatusChecker(csc);
            context.setCurrentTime(tParam.getCurrentTime());
            context.setCheckCertStatus(tParam.isCheckCertStatus());
            context.setVerifyCertSign(tParam.isVerifyCertSign());
            // This value is read twice, once into a local above and again here; both reads return
            // the same field.
            context.setIgnoreUndeterminedCertStatus(tParam.isIgnoreUndeterminedCertStatus());

            /*
             * Certificate Policy validation parameters
             */
            context.setInitialAnyPolicyInhibit(tParam.isInitialAnyPolicyInhibit());
            // The three policy flags and the policy set are copied as given, so the defaults set
            // in the parameters class apply unless the caller overrides them.
            context.setInitialExplicitPolicy(tParam.isInitialExplicitPolicy());
            context.setInitialPolicyMappingInhibit(tParam.isInitialPolicyMappingInhibit());
            context.setUserInitialPolicySet(tParam.getUserInitialPolicySet());

            // A fresh context is built on every call; nothing is cached between builds.
            return context;
        } else {
            throw new InvalidAlgorithmParameterException(
                    "Parameters must be DefaultCertPathBuilderParameters.");
        }
    }
}
